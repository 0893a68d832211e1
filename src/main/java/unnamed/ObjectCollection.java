/*
 * Minimal collection contract: clear it, add objects and test membership.
 */
package unnamed;

public interface ObjectCollection {

    void clear();

    void add(Object object);

    boolean contains(Object object);
}
