// Stand-in for Minecraft (the host game): ids to values, values to ids, and the tags the data bound.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new HashMap<>();

    /**
     * This registry is never frozen, unlike Minecraft's built-in registries, which reject
     * registrations after startup.
     */
    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.putIfAbsent(id, value) != null) {
            throw new IllegalStateException("Duplicate registration " + id);
        }
        byValue.put(value, id);
        return value;
    }

    /**
     * This gives null for an unregistered value, whereas Minecraft's item registry gives
     * minecraft:air.
     */
    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    public T get(ResourceLocation id) {
        return byId.get(id);
    }

    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    /** Called by the loader when data is (re)loaded. */
    public void bindTags(Map<TagKey<T>, List<T>> bound) {
        tags.clear();
        bound.forEach((tag, values) -> tags.put(tag,
                new HolderSet.Named<>(tag, values.stream().<Holder<T>>map(value -> () -> value).toList())));
    }
}
