/*
 * Plugin that stores each snapshot it is given in a volatile field so readers on other threads see
 * the latest one; start and close reset it to an unavailable placeholder.
 */
package com.midavik.desktop;

/** Plugin that keeps the latest client snapshot for the inventory tag view. */
public final class InventoryTags implements ClientEvents.Plugin {
    private volatile ClientEvents.Snapshot snapshot =
            ClientEvents.Snapshot.unavailable(0, 0, "Waiting for inventory");

    @Override public String id() {
        return "inventorytags";
    }

    @Override public void start() {
        close();
    }

    @Override public void onSnapshot(ClientEvents.Snapshot snapshot) {
        this.snapshot = snapshot;
    }

    public ClientEvents.Snapshot snapshot() {
        return snapshot;
    }

    @Override public void close() {
        snapshot = ClientEvents.Snapshot.unavailable(0, 0, "Waiting for inventory");
    }
}
