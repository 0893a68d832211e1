// Stands in for the game engine's model part class.
package unnamed;

public class ModelPart {
}
