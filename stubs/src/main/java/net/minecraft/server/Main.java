// Stand-in for Minecraft's dedicated server launcher (the host game): a console server with one
// operator player, Dev. Each line of standard input is run as Dev's command (the leading slash is
// optional), the server ticks 20 times a second, and "stop" or the end of input stops it.
package net.minecraft.server;

import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

public final class Main {
    private static final Logger LOGGER = LogUtils.getLogger();

    private Main() {}

    public static void main(String[] args) {
        System.exit(run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))));
    }

    /** @return the exit code: 0 after a stop, 1 when a handler threw */
    public static int run(BufferedReader input) {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (String line = input.readLine(); line != null; line = input.readLine()) lines.add(line);
            } catch (IOException ex) {
                LOGGER.error("Console input failed", ex);
            }
            lines.add("stop");
        }, "Server console handler");
        reader.setDaemon(true);
        reader.start();
        MinecraftServer server = new MinecraftServer(System.out::println);
        try {
            ServerPlayer player = server.start("Dev");
            LOGGER.info("Done! {} joined the game; type commands, or stop", player.getGameProfile().getName());
            while (true) {
                for (String line = lines.poll(); line != null; line = lines.poll()) {
                    if (line.isBlank()) continue;
                    if (line.trim().equals("stop")) {
                        server.stopServer();
                        return 0;
                    }
                    server.runCommand(server.getPlayerList().getPlayer(player.getUUID()), line.trim());
                }
                server.tickServer();
                Thread.sleep(50L);
            }
        } catch (RuntimeException ex) {
            LOGGER.error("Server stopped on an exception", ex);
            return 1;
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return 1;
        }
    }
}
