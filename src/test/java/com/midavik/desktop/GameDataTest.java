/*
 * Feeds events through the client's applyEvent handlers and checks what StageThree and its readers
 * make of them. start enables the named plugins, sets up a logged-in game with a 765 by 503
 * software screen and the player on tile 3222, 3218, then installs a new StageThree. Tests push
 * skill, inventory, NPC, ground-item, tile and interface-text events, then wait or capture a scene
 * and read the snapshots.
 */
package com.midavik.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midavik.loot.BossWire;
import com.midavik.loot.LootEvent;
import com.midavik.loot.LootWire;
import com.solvonex.client.Client;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.SoftwareRenderer;

/** The game-data jobs through StageThree and the readers, fed through the engine stand-in's packet handlers. */
class GameDataTest {
    @TempDir Path root;
    StageThree three;
    Client client;

    StageThree start(String... plugins) throws Exception {
        Settings settings = new Settings(root);
        for (String plugin : plugins) settings.update(Map.of("plugin." + plugin, "true"));
        // Game state is set up before StageThree is built, so it starts from a logged-in player
        // with a known tile.
        client = Client.instance = new Client();
        client.enterGame();
        Client.loggedIn = true;
        Client.gameScreen = new SoftwareRenderer(765, 503, null);
        client.applyEvent("tile 3222 3218 0");
        three = new StageThree(settings);
        StageThree.install(three);
        return three;
    }

    /**
     * Loot and boss frames travel as interface text on the given component id.
     */
    void text(String frame, int id) {
        client.applyEvent("text " + id + " " + frame);
    }

    @AfterEach void close() {
        if (three != null) three.close();
        Client.loggedIn = false;
    }

    /**
     * Polls up to 200 times 25 ms, five seconds in all, calling sample each round so readers see
     * new state.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) { StageThree.sample(); Thread.sleep(25); }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void xpTrackerAndInventoryFollowTheGame() throws Exception {
        start("xptracker", "inventorytags");
        client.applyEvent("skill 8 1000");
        client.applyEvent("inv 0 995 500");
        client.applyEvent("inv 1 4151 1 Whip");
        await(() -> three.xp.view().ready);
        client.applyEvent("skill 8 1250");
        await(() -> three.xp.view().gained(8) == 250);
        XpTracker.View view = three.xp.view();
        assertEquals(10, view.level(8));
        // 1250 XP is level 10; the table's next level at 1358 leaves 108.
        assertEquals(1358 - 1250, view.remaining(8));
        ClientEvents.Snapshot inventory = three.inventory.snapshot();
        assertEquals(995, inventory.item(0));
        assertEquals(500, inventory.quantity(0));
        assertEquals("Whip", inventory.itemName(1));
        // An empty inventory slot reads -1.
        assertEquals(-1, inventory.item(2));
    }

    @Test
    void npcAndGroundItemLabelsLandOnTheirTiles() throws Exception {
        start("npcindicators", "grounditems", "tilemarkers");
        client.applyEvent("npc 5 2 3222 3218 Goblin");
        client.applyEvent("npc 6 3 3250 3218 Far goblin");
        client.applyEvent("ground 526 1 3222 3218 Bones");
        client.applyEvent("ground 995 20 3222 3218");
        StageThree.beginSceneFrame();
        // The 4, 4 offsets shift markers, so the view centre 260, 171 becomes 264, 175.
        StageThree.captureScene(Client.gameScreen.image, 4, 4);
        SceneEvents.Frame frame = three.sceneSnapshot();
        List<SceneEvents.Marker> markers = frame.markers;
        // The NPC at x 3250 is 28 tiles from the player and is dropped; the rest come in order
        // goblin, bones, coins.
        assertEquals(3, markers.size(), "the NPC 28 tiles away is out of range");
        SceneEvents.Marker goblin = markers.get(0), bones = markers.get(1), coins = markers.get(2);
        assertEquals("Goblin", goblin.name);
        assertEquals(260 + 4, goblin.x);
        assertTrue(goblin.y < 171 + 4, "label above the tile");
        assertEquals("Bones", bones.name);
        assertEquals(260 + 4, bones.x);
        assertEquals(171 + 4, bones.y, "the item on the player's tile is at the view centre");
        assertEquals(20, coins.quantity);
        // Coins on the same tile as the bones are stacked above them.
        assertTrue(coins.y < bones.y, "stacked upwards");
        assertEquals("Marked tile 3222, 3218 (plane 0).", three.markCurrentTile());
        StageThree.captureScene(Client.gameScreen.image, 4, 4);
        assertEquals(1, three.sceneSnapshot().tiles.size());
        // Quantity 0 removes the bones from the tile.
        client.applyEvent("ground 526 0 3222 3218");
        StageThree.captureScene(Client.gameScreen.image, 4, 4);
        assertEquals(2, three.sceneSnapshot().markers.size(), "picked-up bones are gone");
        // On an instanced scene, marking is refused with the message below.
        client.applyEvent("tile 3223 3218 0 instanced");
        StageThree.captureScene(Client.gameScreen.image, 4, 4);
        assertEquals("Wait for a loaded software scene. Instances are unsupported.", three.markCurrentTile());
    }

    @Test
    void lootAndBossFramesComeThroughTheInterfaceTextPacket() throws Exception {
        start("loottracker", "bosstimers");
        text(LootWire.hello("s1"), LootWire.COMPONENT);
        text(LootWire.encode(new LootEvent(2, "NPC_KILL", "s1", 1, 2, "Goblin",
                List.of(new LootEvent.Item(995, 10), new LootEvent.Item(526, 1)))), LootWire.COMPONENT);
        text(BossWire.hello("g1"), BossWire.COMPONENT);
        text(BossWire.encode(new BossWire.Event("S", "g1", 1, "dragon", 50, "Dragon",
                3222, 3218, 0, 50)), BossWire.COMPONENT);
        // Waits until the loot ledger has one record and the boss view has one row.
        await(() -> three.loot.view().records.size() == 1 && three.boss.view().size() == 1);
        assertEquals(10L, three.loot.view().records.get(0).items.get(995));
        assertEquals("Dragon", three.boss.view().get(0).event.name);
        // Leaving the game sets the loot status to the reconnect hint and clears the boss rows.
        client.leaveGame();
        assertEquals("Disconnected; type ::jaxloot on after login", three.loot.status());
        assertEquals(0, three.boss.view().size());
    }
}
