// Stand-in for Minecraft's dedicated server (the host game): boots the loader and the data, runs
// commands and ticks, and posts NeoForge's server events.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Consumer<String> console;
    private final PlayerList playerList = new PlayerList();
    private final RecipeManager recipeManager = new RecipeManager();
    private final Commands commands = new Commands();
    private final ServerLevel overworld = new ServerLevel();
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {};
    private int tickCount;

    /** @param console where chat and command failures are printed */
    public MinecraftServer(Consumer<String> console) {
        this.console = console;
    }

    /** Loads the mods and the data, registers commands, posts ServerStartedEvent and joins the player. */
    public ServerPlayer start(String playerName) {
        ModLoader.load(Dist.DEDICATED_SERVER);
        ModLoader.loadData(recipeManager);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        // This skips ServerAboutToStartEvent and ServerStartingEvent, which NeoForge's server
        // posts before this event.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, new GameProfile(id, playerName));
        playerList.placeNewPlayer(player);
        return player;
    }

    /**
     * This posts only ServerTickEvent.Post and ticks no level, whereas NeoForge's server also
     * posts ServerTickEvent.Pre first.
     */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /**
     * This posts only ServerStoppedEvent, whereas Minecraft's server first posts
     * ServerStoppingEvent, saves and disconnects players.
     */
    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    public void runCommand(ServerPlayer player, String line) {
        commands.performPrefixedCommand(new CommandSourceStack(this, player), line);
    }

    public Consumer<String> console() {
        return console;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    public int getTickCount() {
        return tickCount;
    }
}
