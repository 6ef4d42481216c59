package dev.taldara.apothicascension;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import dev.shadowsoffire.apotheosis.loot.LootController;
import dev.shadowsoffire.apotheosis.loot.LootRarity;
import dev.shadowsoffire.apotheosis.tiers.GenContext;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * Tick-sliced qualification/debug suite.
 *
 * <p>The suite processes at most one queued action per server tick, so loot generation is
 * spread over many ticks. Each generated stack is real and is validated immediately, but the
 * stack is then discarded; no player inventory is modified.</p>
 */
@EventBusSubscriber(modid = "apothic_ascension")
public final class AscensionDebugSuite {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String PREFIX = "[Apothic Ascension/Debug]";

    private static final int DEFAULT_ITEMS_PER_RARITY = 100;
    private static final int RELEASE_GATE_ITEMS_PER_RARITY = 250;
    private static final int MAX_ITEMS_PER_RARITY = 500;

    private static long nextRunId = 1L;
    private static DebugRun activeRun;

    private AscensionDebugSuite() {}

    static LiteralArgumentBuilder<CommandSourceStack> buildDebugBranch() {
        var debug = Commands.literal("debug").executes(ctx -> debugHelp(ctx.getSource()));

        debug.then(Commands.literal("status").executes(ctx -> debugStatus(ctx.getSource())));
        debug.then(Commands.literal("cancel").executes(ctx -> debugCancel(ctx.getSource())));

        debug.then(Commands.literal("environment").executes(ctx -> startEnvironment(ctx.getSource())));
        debug.then(Commands.literal("registry").executes(ctx -> startRegistry(ctx.getSource())));
        debug.then(Commands.literal("stage").executes(ctx -> startStage(ctx.getSource())));
        debug.then(Commands.literal("tiers").executes(ctx -> startTiers(ctx.getSource())));
        debug.then(Commands.literal("combat").executes(ctx -> startCombat(ctx.getSource())));
        debug.then(Commands.literal("recipes").executes(ctx -> startRecipes(ctx.getSource())));

        var items = Commands.literal("items");
        items.then(withCount(Commands.literal("all"),
                source -> startItems(source, null, DEFAULT_ITEMS_PER_RARITY),
                (source, count) -> startItems(source, null, count)));
        for (var spec : AscensionCommands.RARITIES) {
            items.then(withCount(Commands.literal(spec.key()),
                    source -> startItems(source, spec, DEFAULT_ITEMS_PER_RARITY),
                    (source, count) -> startItems(source, spec, count)));
        }
        debug.then(items);

        var boss = Commands.literal("boss");
        boss.then(Commands.literal("all").executes(ctx -> startBoss(ctx.getSource(), null)));
        for (var spec : AscensionCommands.RARITIES) {
            boss.then(Commands.literal(spec.key()).executes(ctx -> startBoss(ctx.getSource(), spec)));
        }
        debug.then(boss);

        var all = Commands.literal("all").executes(ctx -> startAll(ctx.getSource(), DEFAULT_ITEMS_PER_RARITY));
        // Brigadier bounds the count to 1..MAX_ITEMS_PER_RARITY, so the item loops never see zero
        // or a negative count.
        all.then(Commands.argument("items_per_rarity", IntegerArgumentType.integer(1, MAX_ITEMS_PER_RARITY))
                .executes(ctx -> startAll(ctx.getSource(),
                        IntegerArgumentType.getInteger(ctx, "items_per_rarity"))));
        debug.then(all);

        debug.then(Commands.literal("release_gate").executes(ctx -> startReleaseGate(ctx.getSource())));
        // This alias starts the same plan as release_gate, including its plan name.
        debug.then(Commands.literal("alpha_exit").executes(ctx -> startReleaseGate(ctx.getSource())));
        return debug;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> withCount(
            LiteralArgumentBuilder<CommandSourceStack> node,
            StartDefault defaultStart,
            StartCount countStart) {
        node.executes(ctx -> defaultStart.start(ctx.getSource()));
        node.then(Commands.argument("count", IntegerArgumentType.integer(1, MAX_ITEMS_PER_RARITY))
                .executes(ctx -> countStart.start(ctx.getSource(),
                        IntegerArgumentType.getInteger(ctx, "count"))));
        return node;
    }

    @FunctionalInterface
    private interface StartDefault {
        int start(CommandSourceStack source) throws CommandSyntaxException;
    }

    @FunctionalInterface
    private interface StartCount {
        int start(CommandSourceStack source, int count) throws CommandSyntaxException;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // The run is read into a local because tick() can null activeRun through finish().
        DebugRun run = activeRun;
        if (run != null) run.tick(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        DebugRun run = activeRun;
        if (run != null) {
            // No summary is sent on shutdown because no players remain. The run is cleared so it
            // cannot outlive the server.
            LOGGER.info("{} [run={}] cleared during server shutdown with {}/{} tasks complete.",
                    PREFIX, run.id, run.completedTasks, run.totalTasks);
            activeRun = null;
        }
    }

    private static int debugHelp(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        emitStandalone(player, "Commands: debug release_gate, all [items_per_rarity], "
                + "items <all|rarity> [count], boss <all|rarity>, environment, registry, stage, "
                + "tiers, recipes, combat, status, cancel.");
        emitStandalone(player, "Heavy generation is tick-sliced at one queued action per server tick; "
                + "generated stacks are inspected then discarded.");
        return 1;
    }

    private static int debugStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        DebugRun run = activeRun;
        if (run == null) {
            emitStandalone(player, "STATUS idle; no debug run is active.");
            return 0;
        }
        emitStandalone(player, "STATUS run=" + run.id + " plan=" + run.planName + " owner="
                + run.playerName + " tasks=" + run.completedTasks + "/" + run.totalTasks
                + " remaining=" + run.tasks.size() + " checks=" + run.checksPassed + " pass,"
                + run.checksFailed + " fail generated=" + run.generatedPassed + "/"
                + run.generatedAttempted + " pass.");
        return 1;
    }

    private static int debugCancel(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        DebugRun run = activeRun;
        if (run == null) {
            emitStandalone(player, "CANCEL ignored; no debug run is active.");
            return 0;
        }
        emitStandalone(player, "CANCEL requested for run=" + run.id + " plan=" + run.planName + ".");
        // Any player may cancel, not only the owner. The SUMMARY goes to the player who cancelled.
        run.finish(player, true);
        return 1;
    }

    private static int startEnvironment(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        DebugRun run = begin(player, "environment");
        if (run == null) return 0;
        queueEnvironment(run);
        return start(run, player);
    }

    private static int startRegistry(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        DebugRun run = begin(player, "registry");
        if (run == null) return 0;
        queueRegistry(run);
        return start(run, player);
    }

    private static int startStage(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        DebugRun run = begin(player, "stage");
        if (run == null) return 0;
        queueStage(run);
        return start(run, player);
    }

    private static int startTiers(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        DebugRun run = begin(player, "tiers");
        if (run == null) return 0;
        queueTiers(run);
        return start(run, player);
    }

    private static int startCombat(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        DebugRun run = begin(player, "combat");
        if (run == null) return 0;
        queueCombat(run);
        return start(run, player);
    }

    private static int startRecipes(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        DebugRun run = begin(player, "recipes");
        if (run == null) return 0;
        queueRecipes(run);
        return start(run, player);
    }

    private static int startItems(CommandSourceStack source, AscensionCommands.RaritySpec only,
            int count) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        String plan = only == null ? "items-all-" + count : "items-" + only.key() + "-" + count;
        DebugRun run = begin(player, plan);
        if (run == null) return 0;
        if (only == null) {
            for (var spec : AscensionCommands.RARITIES) queueItems(run, spec, count);
        } else {
            queueItems(run, only, count);
        }
        return start(run, player);
    }

    private static int startBoss(CommandSourceStack source, AscensionCommands.RaritySpec only)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        DebugRun run = begin(player, only == null ? "boss-all" : "boss-" + only.key());
        if (run == null) return 0;
        if (only == null) {
            for (var spec : AscensionCommands.RARITIES) queueBoss(run, spec);
        } else {
            queueBoss(run, only);
        }
        return start(run, player);
    }

    private static int startAll(CommandSourceStack source, int count)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        DebugRun run = begin(player, "all-" + count + "-per-rarity");
        if (run == null) return 0;
        // Order is fixed: static checks first, then item generation, then boss profiles, and
        // combat telemetry last.
        queueEnvironment(run);
        queueRegistry(run);
        queueStage(run);
        queueTiers(run);
        queueRecipes(run);
        for (var spec : AscensionCommands.RARITIES) queueItems(run, spec, count);
        for (var spec : AscensionCommands.RARITIES) queueBoss(run, spec);
        queueCombat(run);
        return start(run, player);
    }

    private static int startReleaseGate(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        DebugRun run = begin(player, "release-gate-" + RELEASE_GATE_ITEMS_PER_RARITY + "-per-rarity");
        if (run == null) return 0;
        queueEnvironment(run);
        queueRegistry(run);
        queueStage(run);
        queueTiers(run);
        queueRecipes(run);
        for (var spec : AscensionCommands.RARITIES) {
            queueItems(run, spec, RELEASE_GATE_ITEMS_PER_RARITY);
        }
        for (var spec : AscensionCommands.RARITIES) queueBoss(run, spec);
        queueCombat(run);
        return start(run, player);
    }

    private static DebugRun begin(ServerPlayer player, String planName) {
        // Only one run may exist at a time. A second start is refused, and no id is consumed.
        if (activeRun != null) {
            emitStandalone(player, "BUSY run=" + activeRun.id + " plan=" + activeRun.planName
                    + " owner=" + activeRun.playerName + "; use debug status or debug cancel.");
            return null;
        }
        // The id counter is static and never reset on server stop, so ids keep rising for as long
        // as the JVM lives.
        return new DebugRun(nextRunId++, player, planName);
    }

    private static int start(DebugRun run, ServerPlayer player) {
        // Sealing fixes totalTasks from the queue size, so every enqueue has to happen before this
        // call. Tasks added later would not be counted.
        run.seal();
        // The run is published only after its queue is complete, so the tick handler never sees a
        // partially built plan.
        activeRun = run;
        emit(player, run, "START plan=" + run.planName + " tasks=" + run.totalTasks
                + " build=1.0.0-beta.1"
                + " cadence=1-action/server-tick"
                + " generated_stacks=discarded output=chat+latest.log");
        return 1;
    }

    private static void queueEnvironment(DebugRun run) {
        run.enqueue("runtime-environment", (current, player) -> emitSharedChecks(
                current, player, "ENV", RuntimeQualificationChecks.environment()));
    }

    private static void queueRegistry(DebugRun run) {
        run.enqueue("runtime-registry", (current, player) -> emitSharedChecks(
                current, player, "REGISTRY", RuntimeQualificationChecks.rarities()));
    }

    private static void queueStage(DebugRun run) {
        run.enqueue("stage-current", (current, player) -> {
            // The effective stage can differ from the progression stage when a debug override is
            // set, and both are reported.
            AscensionStage effective = AscensionStageTracker.getStored(player);
            AscensionStage progression = AscensionStageTracker.getProgressionStored(player);
            boolean override = AscensionStageTracker.hasDebugOverride(player);
            current.pass();
            emit(player, current, "STAGE current=" + effective.key()
                    + " progression=" + progression.key()
                    + " mode=" + (override ? "debug-override" : "automatic")
                    + " hostile_damage=x" + format(effective.hostileDamageMultiplier())
                    + " hostile_ehp=x" + format(effective.hostileEffectiveHealthMultiplier())
                    + " PASS");
        });
        for (AscensionStage stage : AscensionStage.values()) {
            run.enqueue("stage-profile-" + stage.key(), (current, player) -> {
                current.pass();
                emit(player, current, "STAGE_PROFILE id=" + stage.id()
                        + " key=" + stage.key()
                        + " natural_sort_cap=" + stage.naturalSortCap()
                        + " hostile_damage=x" + format(stage.hostileDamageMultiplier())
                        + " hostile_ehp=x" + format(stage.hostileEffectiveHealthMultiplier())
                        + " PASS");
            });
        }
    }

    private static void queueTiers(DebugRun run) {
        run.enqueue("runtime-tiers", (current, player) -> emitSharedChecks(
                current, player, "TIER", RuntimeQualificationChecks.tiers()));
    }

    private static void queueRecipes(DebugRun run) {
        run.enqueue("runtime-recipes", (current, player) -> emitSharedChecks(
                current, player, "RECIPE",
                RuntimeQualificationChecks.recipes(player.getServer())));
        run.enqueue("runtime-registrations", (current, player) -> emitSharedChecks(
                current, player, "REGISTRATION", RuntimeQualificationChecks.registrations()));
    }

    /**
     * Each result is one check, so a single task can add many checks or, with an empty list, none.
     * Check totals therefore differ from task totals.
     */
    private static void emitSharedChecks(DebugRun run, ServerPlayer player, String kind,
            List<RuntimeQualificationChecks.Result> results) {
        for (var result : results) {
            if (result.passed()) {
                run.pass();
            } else {
                run.fail(result.key() + ": " + result.detail());
            }
            emit(player, run, kind + " key=" + result.key() + " "
                    + result.detail() + " " + verdict(result.passed()));
        }
    }

    private static void queueItems(DebugRun run, AscensionCommands.RaritySpec spec, int count) {
        ItemStack[] bases = AscensionCommands.fullKitBases();
        for (int i = 0; i < count; i++) {
            // The loop index is copied so each lambda captures its own effectively final value.
            int itemIndex = i;
            // Bases are cycled by item number. With 12 bases and count 100, item 13 reuses base 0,
            // and each base is used 8 or 9 times.
            int baseIndex = i % bases.length;
            run.enqueue("item-" + spec.key() + "-" + (i + 1), (current, player) ->
                    generateAndReport(current, player, "ITEM", spec,
                            itemIndex + 1, count, bases[baseIndex]));
        }
    }

    private static void queueBoss(DebugRun run, AscensionCommands.RaritySpec spec) {
        // The Ascension mapping is resolved when the plan is queued, not when the task runs.
        AscensionRarity ascension = AscensionRarity.bySortIndex(spec.sortIndex());
        run.enqueue("boss-pressure-" + spec.key(), (current, player) -> {
            // Rarities above sort index 700 are expected to have an Ascension boss-pressure mapping
            boolean expectsAscensionPressure = spec.sortIndex() > 700;
            if (ascension == null) {
                if (expectsAscensionPressure) {
                    String failure = "missing Ascension boss-pressure mapping for " + spec.key();
                    current.fail(failure);
                    emit(player, current, "BOSS_PRESSURE rarity=" + spec.key()
                            + " ascension_pressure=missing FAIL reason=\"" + failure + "\"");
                } else {
                    current.pass();
                    emit(player, current, "BOSS_PRESSURE rarity=" + spec.key()
                            + " native_apotheosis=true ascension_pressure=none PASS");
                }
            } else {
                current.pass();
                emit(player, current, "BOSS_PRESSURE rarity=" + spec.key()
                        + " ehp=x" + format(ascension.bossEffectiveHealthMultiplier())
                        + " outgoing=x" + format(ascension.bossDamageMultiplier())
                        + " post_mitigation_hit_cap="
                        + format(ascension.bossSingleHitCapFraction() * 100.0) + "% PASS");
            }
        });

        ItemStack[] bases = AscensionCommands.bossProfileBases();
        for (int i = 0; i < bases.length; i++) {
            int index = i;
            // The base is copied at queue time, and generateAndReport copies again before
            // generating. The arrays returned by bossProfileBases are never handed to loot
            // generation directly.
            ItemStack base = bases[i].copy();
            run.enqueue("boss-item-" + spec.key() + "-" + (i + 1), (current, player) ->
                    generateAndReport(current, player, "BOSS_ITEM", spec, index + 1, bases.length, base));
        }
    }

    private static void queueCombat(DebugRun run) {
        run.enqueue("combat-summary", (current, player) -> {
            CombatTelemetry.Snapshot s = CombatTelemetry.snapshot(player);
            // Missing telemetry is reported but still counts as a pass. Only a read that throws
            // fails this task.
            if (!s.present()) {
                current.pass();
                emit(player, current, "COMBAT present=false; no telemetry captured yet; structural read PASS");
                return;
            }
            current.pass();
            emit(player, current, "COMBAT present=true"
                    + " rarity=" + s.rarity()
                    + " stage=" + s.stage()
                    + " elapsed_ticks=" + s.elapsedTicks()
                    + " outgoing_hits=" + s.outgoingHits()
                    + " outgoing_allowed=" + format(s.outgoingAllowed())
                    + " outgoing_health_loss=" + format(s.outgoingHealthLoss())
                    + " capped_hits=" + s.cappedHits()
                    + " incoming_hits=" + s.incomingHits()
                    + " incoming_allowed=" + format(s.incomingAllowed())
                    + " incoming_health_loss=" + format(s.incomingHealthLoss())
                    + " boss_died=" + s.bossDied()
                    + " player_died=" + s.playerDied()
                    + " PASS");
        });
    }

    private static void generateAndReport(DebugRun run, ServerPlayer player, String kind,
            AscensionCommands.RaritySpec spec, int index, int count, ItemStack base) {
        // The rarity is resolved on each item task, so a rarity that is not loaded fails each item
        // individually instead of failing the whole plan.
        LootRarity rarity = AscensionCommands.resolveRarity(spec.sortIndex());
        if (rarity == null) {
            String failure = "rarity not loaded: " + spec.key();
            run.generated(false, failure);
            emit(player, run, kind + " rarity=" + spec.key() + " index=" + index + "/" + count
                    + " base=" + itemId(base) + " FAIL reason=\"" + failure + "\"");
            return;
        }
        try {
            GenContext gen = GenContext.forPlayer(player);
            int expectedCapacity = AscensionCommands.expectedAffixCapacity(base, rarity, spec, gen);
            // A copy is passed so the base shared by several queued tasks keeps its original
            // state.
            ItemStack stack = LootController.createLootItem(base.copy(), rarity, gen);
            RuntimeAffixInspector.Result integrity =
                    RuntimeAffixInspector.inspect(stack, spec.sortIndex(), expectedCapacity);
            boolean complete = integrity.complete();
            String failure = complete ? null : integrity.failure();
            // The message is built even on success, but generated() only records it when the item
            // is incomplete.
            run.generated(complete, kind + " " + spec.key() + " " + index + "/" + count + ": " + failure);
            // A negative affix count means the inspector could not read the affixes.
            String affixes = integrity.affixCount() < 0 ? "unresolved"
                    : Integer.toString(integrity.affixCount());
            String expected = expected(expectedCapacity);
            emit(player, run, kind + " rarity=" + spec.key() + " index=" + index + "/" + count
                    + " base=" + itemId(base)
                    + " output=" + itemId(stack)
                    + " sort=" + printableSort(integrity.actualSortIndex())
                    + " affixes=" + affixes + "/" + expected
                    + " name=\"" + compact(stack.getHoverName().getString(), 140) + "\""
                    + " affix_ids=" + RuntimeAffixInspector.describeAffixes(stack)
                    + (complete ? " PASS" : " FAIL reason=\"" + compact(failure, 180) + "\""));
        } catch (RuntimeException ex) {
            String failure = AscensionCommands.describeFailure(ex);
            run.generated(false, kind + " " + spec.key() + " " + index + "/" + count + ": " + failure);
            emit(player, run, kind + " rarity=" + spec.key() + " index=" + index + "/" + count
                    + " base=" + itemId(base) + " EXCEPTION \"" + compact(failure, 200) + "\"");
        }
    }

    /**
     * Every line goes to both chat and the log. The task counter is the one current at emit time,
     * so the START line shows 0/N.
     */
    private static void emit(ServerPlayer player, DebugRun run, String body) {
        String line = PREFIX + " [run=" + run.id + "] [task=" + run.completedTasks + "/"
                + run.totalTasks + "] " + body;
        player.sendSystemMessage(Component.literal(line));
        LOGGER.info(line);
    }

    private static void emitStandalone(ServerPlayer player, String body) {
        String line = PREFIX + " " + body;
        player.sendSystemMessage(Component.literal(line));
        LOGGER.info(line);
    }

    private static String itemId(ItemStack stack) {
        // A null or empty stack is reported as minecraft:air instead of touching the registry.
        if (stack == null || stack.isEmpty()) return "minecraft:air";
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    private static String expected(int count) {
        // A negative capacity means no limit applies to the affix count.
        return count < 0 ? "unconstrained" : Integer.toString(count);
    }

    private static String printableSort(int value) {
        // Integer.MIN_VALUE is the inspector's marker for a sort index it could not resolve.
        return value == Integer.MIN_VALUE ? "unresolved" : Integer.toString(value);
    }

    private static String verdict(boolean ok) {
        return ok ? "PASS" : "FAIL";
    }

    /**
     * Newlines become spaces and double quotes become single quotes, so each entry stays on one
     * log line and its quoted fields stay closed. Text longer than max is cut to max characters
     * plus an ellipsis, so a 150-character name with max 140 prints 140 characters followed by an
     * ellipsis.
     */
    private static String compact(String value, int max) {
        if (value == null) return "null";
        String normalized = value.replace('\n', ' ').replace('\r', ' ').replace('"', '\'');
        return normalized.length() <= max ? normalized : normalized.substring(0, max) + "…";
    }

    /**
     * Whole values print without decimals and others with three. For example, 2.0 prints "2" and
     * 1.25 prints "1.250". Locale.ROOT keeps '.' as the separator on any server locale.
     */
    private static String format(double value) {
        if (value == Math.rint(value)) return Long.toString(Math.round(value));
        return String.format(Locale.ROOT, "%.3f", value);
    }

    private record DebugTask(String label, DebugAction action) {
    }

    @FunctionalInterface
    private interface DebugAction {
        void execute(DebugRun run, ServerPlayer player);
    }

    /**
     * Holds one plan's task queue and its tallies. Check counts include generation results,
     * because generated() also calls pass() or fail().
     */
    private static final class DebugRun {
        private final long id;
        private final UUID playerId;
        private final String playerName;
        private final String planName;
        private final Deque<DebugTask> tasks = new ArrayDeque<>();
        private final long startedNanos = System.nanoTime();

        private int totalTasks;
        private int completedTasks;
        private int checksPassed;
        private int checksFailed;
        private int generatedAttempted;
        private int generatedPassed;
        private int generatedFailed;
        private String firstFailure;

        private DebugRun(long id, ServerPlayer player, String planName) {
            this.id = id;
            this.playerId = player.getUUID();
            this.playerName = player.getGameProfile().getName();
            this.planName = planName;
        }

        private void enqueue(String label, DebugAction action) {
            tasks.addLast(new DebugTask(label, action));
        }

        private void seal() {
            totalTasks = tasks.size();
        }

        private void pass() {
            checksPassed++;
        }

        /**
         * Only the first failure message is kept, to appear in the SUMMARY line. Later failures
         * just raise the count.
         */
        private void fail(String failure) {
            checksFailed++;
            if (firstFailure == null) firstFailure = failure;
        }

        private void generated(boolean complete, String failure) {
            generatedAttempted++;
            if (complete) {
                generatedPassed++;
                pass();
            } else {
                generatedFailed++;
                fail(failure);
            }
        }

        /**
         * Runs one queued task per call. Completion is checked right after that task, so a run of
         * N tasks ends on its Nth tick rather than one tick later.
         */
        private void tick(MinecraftServer server) {
            // The owner is looked up by UUID on every tick rather than kept as a reference.
            // Results always go to whichever ServerPlayer is current for that player.
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            // If the owner is gone, the run is dropped with only a log warning. No SUMMARY is
            // emitted, since there is nobody to send it to.
            if (player == null) {
                LOGGER.warn("{} [run={}] cancelled because player {} disconnected with {}/{} tasks complete.",
                        PREFIX, id, playerName, completedTasks, totalTasks);
                activeRun = null;
                return;
            }

            DebugTask task = tasks.pollFirst();
            // This only happens for a run sealed with no tasks. Such a run finishes on its first
            // tick with PASS and tasks=0/0.
            if (task == null) {
                finish(player, false);
                return;
            }

            // This counter is raised before the action runs, so lines the action emits show their
            // own 1-based position. For example, the first task prints task=1/N.
            completedTasks++;
            try {
                task.action().execute(this, player);
            } catch (RuntimeException ex) {
                String failure = task.label() + ": " + AscensionCommands.describeFailure(ex);
                fail(failure);
                emit(player, this, "EXCEPTION task=" + task.label() + " | "
                        + AscensionCommands.describeFailure(ex));
            }

            // Finishing here, instead of on the next tick's empty poll, keeps the tick count equal
            // to the task count.
            if (tasks.isEmpty()) finish(player, false);
        }

        /**
         * Both cancellation and normal completion end here, and this is the only place besides
         * disconnect and server stop that frees the single run slot.
         */
        private void finish(ServerPlayer player, boolean cancelled) {
            // Elapsed time counts from construction, so queue building is included. nanoTime is
            // monotonic, so wall-clock changes do not affect it.
            double elapsed = (System.nanoTime() - startedNanos) / 1_000_000_000.0;
            // Cancelled outranks the check result. Otherwise the run passes only with zero failed
            // checks, and failed generations count as failed checks through generated().
            String result = cancelled ? "CANCELLED" : checksFailed == 0 ? "PASS" : "FAIL";
            String message = "SUMMARY plan=" + planName
                    + " result=" + result
                    + " tasks=" + completedTasks + "/" + totalTasks
                    + " checks=" + checksPassed + " pass," + checksFailed + " fail"
                    + " generated=" + generatedPassed + "/" + generatedAttempted + " pass"
                    + " elapsed=" + AscensionDebugSuite.format(elapsed) + "s"
                    + (firstFailure == null ? "" : " first_failure=\"" + AscensionDebugSuite.compact(firstFailure, 220) + "\"");
            emit(player, this, message);
            // The plan name prefix is what marks a release gate, so both release_gate and
            // alpha_exit get this extra line.
            if (planName.startsWith("release-gate-")) {
                emit(player, this, "RELEASE_GATE result=" + result
                        + " build=1.0.0-beta.1"
                        + " generated=" + generatedPassed + "/" + generatedAttempted
                        + " checks=" + checksPassed + " pass," + checksFailed + " fail");
            }
            activeRun = null;
        }
    }
}
