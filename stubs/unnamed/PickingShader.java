// Stands in for the game engine's GL shader helpers.
package unnamed;

public final class PickingShader {
    public static int compile(String resource) {
        return 0;
    }

    public static int link(int vertexShader, int fragmentShader) {
        return 0;
    }

    public static void bind(int program) {
    }

    public static void unbind() {
    }

    public static void deleteProgram(int program) {
    }

    public static void reset() {
    }
}
