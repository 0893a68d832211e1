// Stands in for the game engine's interface script parameters.
package unnamed;

public class ScriptParams {
    public int getItemId() { return 0; }
    public int getAltItemId() { return 0; }
    public int getCount() { return 0; }
    public int getLevel() { return 0; }
    public int[] getValues() { return null; }
}
