// Stand-in for NeoForge's FML loader (not served by any registry). Every class-path root that holds
// META-INF/neoforge.mods.toml is a mod file: its [[mods]] entries fill the ModList, its @Mod classes
// for the running side are constructed with their mod bus, RegisterEvent is posted for each registry,
// and its @EventBusSubscriber classes are registered on NeoForge.EVENT_BUS. loadData reads the roots'
// data/ folders: recipes, item tags and Apotheosis rarities.
package net.neoforged.fml;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import dev.shadowsoffire.apotheosis.loot.LootRarity;
import dev.shadowsoffire.apotheosis.loot.RarityRegistry;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.slf4j.Logger;

public final class ModLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Pattern ENTRY = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");
    private static List<Path> roots;

    private ModLoader() {}

    private record ModInfo(String getModId, ArtifactVersion getVersion) implements IModInfo {}

    /** Loads the mods once per JVM; later calls do nothing. */
    public static synchronized void load(Dist dist) {
        if (roots != null) return;
        Objects.requireNonNull(Items.AIR);
        Objects.requireNonNull(RecipeSerializer.SHAPED_RECIPE);
        List<Path> found = new ArrayList<>();
        Map<String, ModContainer> mods = new LinkedHashMap<>();
        List<Class<?>> classes = new ArrayList<>();
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                Path toml = path(url.toURI());
                Path root = toml.getParent().getParent();
                found.add(root);
                readModsToml(toml, mods);
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(ModLoader::isClass).toList()) {
                        String name = root.relativize(file).toString().replace('/', '.');
                        classes.add(Class.forName(name.substring(0, name.length() - 6), false, ModLoader.class.getClassLoader()));
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException | java.net.URISyntaxException ex) {
            throw new IllegalStateException("Mod discovery failed", ex);
        }
        roots = found;
        ModList.set(mods);
        LOGGER.info("Found mods {} on {}", mods.keySet(), dist);
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && Arrays.asList(mod.dist()).contains(dist)) {
                construct(type, Objects.requireNonNull(mods.get(mod.value()), "no mods.toml entry for " + mod.value()), dist);
            }
        }
        // RegisterEvent goes out only for these three registries, in this order; NeoForge posts it
        // for every registry.
        for (var registry : List.of(BuiltInRegistries.ITEM, BuiltInRegistries.DATA_COMPONENT_TYPE, BuiltInRegistries.RECIPE_SERIALIZER)) {
            mods.values().forEach(container -> container.getEventBus().post(new RegisterEvent(registry)));
        }
        // The annotation here has no side or bus setting, so every such class goes on
        // NeoForge.EVENT_BUS whatever the side; FML honours both settings.
        classes.stream().filter(type -> type.isAnnotationPresent(EventBusSubscriber.class)).forEach(NeoForge.EVENT_BUS::register);
    }

    /** Reads recipes, item tags and Apotheosis rarities from every mod root's data/ folder. */
    public static void loadData(RecipeManager recipeManager) {
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        Map<TagKey<Item>, List<Item>> tags = new HashMap<>();
        List<LootRarity> rarities = new ArrayList<>();
        for (Path root : roots) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> files = Files.walk(data)) {
                for (Path file : files.filter(file -> file.toString().endsWith(".json")).toList()) {
                    String relative = data.relativize(file).toString();
                    String namespace = relative.substring(0, relative.indexOf('/'));
                    String path = relative.substring(namespace.length() + 1, relative.length() - ".json".length());
                    try {
                        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                        if (path.startsWith("recipe/")) {
                            RecipeSerializer<?> serializer = Objects.requireNonNull(BuiltInRegistries.RECIPE_SERIALIZER.get(
                                    ResourceLocation.parse(json.get("type").getAsString())), "unknown recipe type");
                            recipes.add(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath(namespace,
                                    path.substring("recipe/".length())), serializer.fromJson(json)));
                        } else if (path.startsWith("tags/item/")) {
                            List<Item> values = tags.computeIfAbsent(ItemTags.create(ResourceLocation.fromNamespaceAndPath(
                                    namespace, path.substring("tags/item/".length()))), tag -> new ArrayList<>());
                            // Each value must be a plain item id: tag references, optional entries
                            // and the replace flag that Minecraft tags support are not handled.
                            for (JsonElement value : json.getAsJsonArray("values")) {
                                values.add(Objects.requireNonNull(BuiltInRegistries.ITEM.get(
                                        ResourceLocation.parse(value.getAsString())), "unknown item " + value));
                            }
                        } else if (path.startsWith("apotheosis/rarities/")) {
                            rarities.add(new LootRarity(ResourceLocation.fromNamespaceAndPath(namespace,
                                    path.substring("apotheosis/rarities/".length())),
                                    json.get("sort_index").getAsInt(), json.get("affixes").getAsInt()));
                        }
                    } catch (RuntimeException ex) {
                        LOGGER.error("Skipped data file {}: {}", file, ex.toString());
                    }
                }
            } catch (IOException ex) {
                throw new IllegalStateException("Data loading failed in " + root, ex);
            }
        }
        recipeManager.replaceRecipes(recipes);
        BuiltInRegistries.ITEM.bindTags(tags);
        RarityRegistry.load(rarities);
        LOGGER.info("Loaded {} recipes, {} item tags and {} rarities", recipes.size(), tags.size(), rarities.size());
    }

    private static Path path(URI uri) throws IOException {
        if ("jar".equals(uri.getScheme())) {
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException ignored) {
                // opened by an earlier lookup
            }
        }
        return Path.of(uri);
    }

    private static boolean isClass(Path file) {
        String name = file.getFileName() == null ? "" : file.getFileName().toString();
        return name.endsWith(".class") && !name.equals("module-info.class");
    }

    /**
     * Only quoted key = "value" lines inside [[mods]] tables are read, and a mod is added only
     * when its version line follows its modId; FML parses the file as full TOML.
     */
    private static void readModsToml(Path toml, Map<String, ModContainer> mods) throws IOException {
        boolean inMods = false;
        String modId = null;
        for (String line : Files.readAllLines(toml)) {
            line = line.strip();
            if (line.startsWith("[")) {
                inMods = line.equals("[[mods]]");
                modId = null;
            }
            Matcher entry = ENTRY.matcher(line);
            if (!inMods || !entry.matches()) continue;
            if (entry.group(1).equals("modId")) modId = entry.group(2);
            if (entry.group(1).equals("version") && modId != null) {
                mods.put(modId, new ModContainer(new ModInfo(modId, new DefaultArtifactVersion(entry.group(2)))));
            }
        }
    }

    private static void construct(Class<?> type, ModContainer container, Dist dist) {
        try {
            // Uses the first public constructor and passes dist to any parameter that is not
            // IEventBus or ModContainer; NeoForge's FML requires exactly one public constructor
            // and rejects other parameter types.
            Constructor<?> constructor = type.getConstructors()[0];
            constructor.newInstance(Arrays.stream(constructor.getParameterTypes())
                    .map(parameter -> parameter == IEventBus.class ? container.getEventBus()
                            : parameter == ModContainer.class ? container : dist)
                    .toArray());
        } catch (InvocationTargetException ex) {
            throw new IllegalStateException("Mod " + type.getName() + " failed to construct", ex.getCause());
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Mod " + type.getName() + " cannot be constructed", ex);
        }
    }
}
