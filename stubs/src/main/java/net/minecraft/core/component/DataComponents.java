// Stand-in for Minecraft (the host game): the vanilla data components used here.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;

public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = DataComponentType.<Component>builder().build();

    private DataComponents() {}
}
