// Stands in for the game engine's shadow map renderer interface.
package unnamed;

public interface ShadowRenderer {
    void render(boolean dynamic, int size);

    void clear();

    void release();
}
