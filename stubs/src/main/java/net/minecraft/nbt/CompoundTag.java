// Stand-in for Minecraft (the host game): named values, here only integers.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Integer> values = new HashMap<>();

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public int getInt(String key) {
        return values.getOrDefault(key, 0);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }
}
