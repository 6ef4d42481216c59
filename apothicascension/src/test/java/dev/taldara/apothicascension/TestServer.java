package dev.taldara.apothicascension;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The stand-in server booted in-process, with the player Dev and everything sent to the console. */
final class TestServer implements AutoCloseable {
    final List<String> chat = new ArrayList<>();
    final MinecraftServer server = new MinecraftServer(chat::add);
    final ServerPlayer player = server.start("Dev");

    /** Runs a command as Dev and returns the lines it printed at once. */
    List<String> run(String command) {
        int from = chat.size();
        server.runCommand(player, command);
        return List.copyOf(chat.subList(from, chat.size()));
    }

    /** Runs a command as Dev, ticks until a SUMMARY line (at most maxTicks) and returns every line printed. */
    List<String> runPlan(String command, int maxTicks) {
        int from = chat.size();
        server.runCommand(player, command);
        for (int tick = 0; tick < maxTicks && chat.subList(from, chat.size()).stream().noneMatch(line -> line.contains(" SUMMARY ")); tick++) {
            server.tickServer();
        }
        return List.copyOf(chat.subList(from, chat.size()));
    }

    @Override
    public void close() {
        server.stopServer();
    }
}
