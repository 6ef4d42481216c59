// Stand-in for Minecraft's client (the host game): the current screen and overlay, queued tasks and
// the frame loop's step.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Screen screen;
    private Overlay overlay;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    /** Queues a task for the start of the next frame. */
    public void tell(Runnable task) {
        tasks.add(task);
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** Runs the queued tasks, then renders a frame and posts RenderFrameEvent.Post. */
    public void runTick() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) task.run();
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
    }
}
