// Stand-in for Minecraft's client (the host game): a screen.
package net.minecraft.client.gui.screens;

public class Screen {}
