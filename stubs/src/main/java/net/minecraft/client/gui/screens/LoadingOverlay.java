// Stand-in for Minecraft's client (the host game): the overlay shown while resources load.
package net.minecraft.client.gui.screens;

public class LoadingOverlay extends Overlay {}
