// Stand-in for NeoForge's FML (not served by any registry): the mods the loader found.
package net.neoforged.fml;

import java.util.Map;
import java.util.Optional;

public final class ModList {
    private static ModList instance = new ModList(Map.of());

    private final Map<String, ModContainer> mods;

    private ModList(Map<String, ModContainer> mods) {
        this.mods = mods;
    }

    public static ModList get() {
        return instance;
    }

    static void set(Map<String, ModContainer> mods) {
        instance = new ModList(Map.copyOf(mods));
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }
}
