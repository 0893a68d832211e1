/*
 * Abstract Node subclass that adds only a public mutable index.
 */
package unnamed;

public abstract class SceneObject extends Node {
   public int index;
}
