// Stand-in for Minecraft's client launcher (the host game): loads the client side, shows the loading
// overlay for some frames and then the title screen, and renders frames until stop() or the frame limit.
package net.minecraft.client.main;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.slf4j.Logger;

public final class Main {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int LOADING_FRAMES = 20;
    private static final int FRAME_LIMIT = 600;

    private Main() {}

    public static void main(String[] args) {
        System.exit(run());
    }

    /** @return the exit code: 0 after stop() or the frame limit, 1 when a handler threw */
    public static int run() {
        try {
            ModLoader.load(Dist.CLIENT);
            Minecraft minecraft = Minecraft.getInstance();
            minecraft.setOverlay(new LoadingOverlay());
            for (int frame = 1; minecraft.isRunning() && frame <= FRAME_LIMIT; frame++) {
                if (frame == LOADING_FRAMES + 1) {
                    minecraft.setOverlay(null);
                    minecraft.setScreen(new TitleScreen());
                }
                minecraft.runTick();
                Thread.sleep(10L);
            }
            LOGGER.info("Stopping!");
            return 0;
        } catch (RuntimeException ex) {
            LOGGER.error("Client stopped on an exception", ex);
            return 1;
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return 1;
        }
    }
}
