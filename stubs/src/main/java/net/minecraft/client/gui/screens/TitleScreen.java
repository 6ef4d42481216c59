// Stand-in for Minecraft's client (the host game): the title screen.
package net.minecraft.client.gui.screens;

public class TitleScreen extends Screen {}
