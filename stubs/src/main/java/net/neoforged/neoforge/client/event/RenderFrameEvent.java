// Stand-in for NeoForge (not served by any registry): posted around each rendered client frame.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderFrameEvent extends Event {
    public static class Post extends RenderFrameEvent {}
}
