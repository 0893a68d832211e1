// Stands in for the game engine's base class of scene and sound records.
package unnamed;

public abstract class SoundEnvelopeBase {
}
