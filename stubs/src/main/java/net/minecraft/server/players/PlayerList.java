// Stand-in for Minecraft (the host game): the players on the server.
package net.minecraft.server.players;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();

    public ServerPlayer getPlayer(UUID id) {
        return players.get(id);
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.put(player.getUUID(), player);
    }

    /**
     * This only unmaps the player, whereas Minecraft's also saves them first.
     */
    public void remove(ServerPlayer player) {
        players.remove(player.getUUID());
    }
}
