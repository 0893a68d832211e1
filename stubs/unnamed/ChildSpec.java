// Stands in for the game engine's interface child specification class.
package unnamed;

public class ChildSpec {
    public int getKind() {
        return 0;
    }

    public int getValueA() {
        return 0;
    }

    public int getValueB() {
        return 0;
    }
}
