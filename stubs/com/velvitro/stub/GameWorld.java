// Stands in for the game server's world: per player the tile, the NPCs it was shown and the loot and boss
// feeds the player switched on with ::jaxloot on / ::jaxboss on. Console commands (GameServer.command) send
// the game events a tester wants; loot and boss frames are built with the project's server-side helpers
// (GroundReward, LootWire, BossWire) and go out as interface-text events.
package com.velvitro.stub;

import com.midavik.loot.BossWire;
import com.midavik.loot.GroundReward;
import com.midavik.loot.LootEvent;
import com.midavik.loot.LootWire;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class GameWorld {

    /** What the server knows of one player. */
    static final class Player {
        int x = 3222, y = 3218, plane;
        String lootStream, bossStream;
        long lootSequence, bossSequence;
        final Map<Integer, Object[]> npcs = new ConcurrentHashMap<>();
    }

    private final Map<String, Player> players = new ConcurrentHashMap<>();

    /** The player's place on login. */
    void welcome(GameServer.Session session) {
        Player player = new Player();
        players.put(session.name, player);
        session.send("tile " + player.x + " " + player.y + " " + player.plane);
    }

    /** A "::" command typed in the game's chat line arrives as "command <text>". */
    void request(GameServer.Session session, String line) {
        Player player = players.get(session.name);
        if (player == null || !line.startsWith("command ")) return;
        String[] command = line.substring(8).trim().split("\\s+");
        if (command.length != 2 || !command[1].matches("on|off")) return;
        String stream = command[1].equals("on") ? UUID.randomUUID().toString().substring(0, 8) : null;
        if (command[0].equals("jaxloot")) {
            player.lootStream = stream;
            player.lootSequence = 0;
            if (stream != null) session.send("text " + LootWire.COMPONENT + " " + LootWire.hello(stream));
        } else if (command[0].equals("jaxboss")) {
            player.bossStream = stream;
            player.bossSequence = 0;
            if (stream != null) session.send("text " + BossWire.COMPONENT + " " + BossWire.hello(stream));
        }
    }

    /**
     * skill <account> <skill> <xp> · inv <account> <slot> <item> <quantity> · npc <account> <index> <id> <x> <y> <name>
     * · ground <account> <item> <quantity> <x> <y> · tile <account> <x> <y> <plane>
     * · kill <account> <npc index> <item:quantity,...> (drops on the NPC's tile, loot frame)
     * · boss <account> <S|R|C> <key> <npc id> <ticks> <name> · skip <account> (loses one loot and boss frame).
     * False when the command is not one of these.
     */
    boolean command(String[] word, Map<String, GameServer.Session> sessions) {
        if (!word[0].matches("skill|inv|npc|ground|tile|kill|boss|skip")) return false;
        for (GameServer.Session session : sessions.values()) {
            Player player = players.get(session.name);
            if (player != null && word.length > 1 && (word[1].equals("*") || word[1].equals(session.name))) {
                try {
                    apply(word, session, player);
                } catch (RuntimeException e) {
                    System.out.println(word[0] + ": " + e);
                }
            }
        }
        return true;
    }

    private void apply(String[] word, GameServer.Session session, Player player) {
        String rest = String.join(" ", java.util.Arrays.copyOfRange(word, 2, word.length));
        switch (word[0]) {
            case "skill", "inv", "ground" -> session.send(word[0] + " " + rest);
            case "tile" -> {
                player.x = Integer.parseInt(word[2]);
                player.y = Integer.parseInt(word[3]);
                player.plane = Integer.parseInt(word[4]);
                session.send("tile " + rest);
            }
            case "npc" -> {
                player.npcs.put(Integer.parseInt(word[2]), new Object[] {Integer.parseInt(word[3]),
                        Integer.parseInt(word[4]), Integer.parseInt(word[5]), rest.split(" ", 5)[4]});
                session.send("npc " + rest);
            }
            case "kill" -> kill(session, player, Integer.parseInt(word[2]), word[3]);
            case "boss" -> {
                if (player.bossStream == null) return;
                String name = rest.split(" ", 5)[4];
                BossWire.Event event = new BossWire.Event(word[2], player.bossStream, player.bossSequence + 1, word[3],
                        Integer.parseInt(word[4]), name, player.x, player.y, player.plane, Integer.parseInt(word[5]));
                String frame = BossWire.encode(event);
                player.bossSequence++;
                session.send("text " + BossWire.COMPONENT + " " + frame);
            }
            case "skip" -> {
                player.lootSequence++;
                player.bossSequence++;
            }
            default -> { }
        }
    }

    /** The NPC dies: its drops land on its tile and, with the loot feed on, one loot frame follows. */
    private void kill(GameServer.Session session, Player player, int index, String drops) {
        Object[] npc = player.npcs.remove(index);
        if (npc == null) return;
        int id = (Integer) npc[0], x = (Integer) npc[1], y = (Integer) npc[2];
        session.send("npcgone " + index);
        GroundReward reward = new GroundReward(session.name, id, (String) npc[3], items -> {
            if (items != null && player.lootStream != null) {
                LootEvent event = new LootEvent(LootEvent.VERSION, "NPC_KILL", player.lootStream,
                        ++player.lootSequence, id, (String) npc[3], items);
                session.send("text " + LootWire.COMPONENT + " " + LootWire.encode(event));
            }
        });
        for (String drop : drops.split(",")) {
            String[] item = drop.split(":");
            session.send("ground " + item[0] + " " + item[1] + " " + x + " " + y);
            reward.add(session.name, Integer.parseInt(item[0]), Long.parseLong(item[1]));
        }
        reward.seal(true);
    }
}
