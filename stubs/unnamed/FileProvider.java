// Stands in for the game engine's on-demand cache file requester (Client.resourceProvider).
package unnamed;

public class FileProvider {
    public void requestFile(int index, int file) {
    }
}
