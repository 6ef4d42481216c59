// Stand-in for Minecraft's client (the host game): an overlay drawn above the screen.
package net.minecraft.client.gui.screens;

public abstract class Overlay {}
