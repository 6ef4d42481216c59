/*
 * Runs in-game diagnostic plans from the debug command branch, spreading the work over server
 * ticks so that heavy item generation does not stall a single tick. A start command checks that no
 * run is active, builds a DebugRun, queues labelled tasks for the chosen plan, seals the task
 * count and publishes the run as the single active run. Each post-tick event then pops and runs
 * exactly one task, which records pass or fail checks on the run and reports a line to the owning
 * player's chat and the server log. When the queue drains, the run prints a summary and clears the
 * active slot; cancel, disconnect and server shutdown also clear it.
 */
package dev.taldara.apothicascension;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import dev.shadowsoffire.apotheosis.loot.LootController;
import dev.shadowsoffire.apotheosis.loot.LootRarity;
import dev.shadowsoffire.apotheosis.loot.RarityRegistry;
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
 * Self-auditing, tick-sliced diagnostics for rarity, item, boss, stage, and combat changes.
 *
 * <p>Item runs construct the requested number of independently rolled items per rarity (100 by
 * default, capped at 500). Each item is built on a base from the kit rotation and inspected
 * immediately; only compact verdicts are retained, so large runs never accumulate generated
 * item instances.</p>
 */
@EventBusSubscriber(modid = "apothic_ascension")
public final class AscensionDebugSuite {

    /**
     * Every chat and log line starts with PREFIX, so a run's whole output can be found by
     * searching the log for it.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String PREFIX = "[Apothic Ascension/Debug]";
    /**
     * Per-rarity item count used when the command gives no number; explicit counts are bounded by
     * the argument type to 1..MAX_ITEMS_PER_RARITY.
     */
    private static final int DEFAULT_ITEMS_PER_RARITY = 100;
    /**
     * Fixed count for the release_gate and alpha_exit plans, which take no count argument; it is
     * also baked into their plan name.
     */
    private static final int RELEASE_GATE_ITEMS_PER_RARITY = 250;
    private static final int MAX_ITEMS_PER_RARITY = 500;

    /** One queued unit of work, executed on a single server tick. */
    @FunctionalInterface
    private interface DebugAction {
        void execute(DebugRun run, ServerPlayer player);
    }

    /**
     * The label appears in the plan's task list and, when a task throws, becomes the prefix of the
     * recorded failure text.
     */
    private record DebugTask(String label, DebugAction action) {}

    /** Mutable orchestration state. Generated items themselves are never retained across ticks. */
    private static final class DebugRun {
        /**
         * Run ids come from nextRunId, so each run started since server start has a distinct id
         * that tags all of its lines.
         */
        private final long id;
        /**
         * The UUID, not the player object, is kept so each tick can find the player again and
         * notice a disconnect.
         */
        private final UUID playerId;
        /**
         * The name is captured once because it is still needed for the disconnect warning after
         * the player is gone.
         */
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
        /**
         * Only the first failure is kept, for the summary line; later failures raise checksFailed
         * but do not replace it.
         */
        private String firstFailure;

        private DebugRun(long id, ServerPlayer player, String planName) {
            this.id = id;
            this.playerId = player.getUUID();
            this.playerName = player.getGameProfile().getName();
            this.planName = planName;
        }

        private void enqueue(String label, DebugAction action) {
            this.tasks.addLast(new DebugTask(label, action));
        }

        /**
         * Must run after every enqueue and before the first tick. totalTasks is the denominator
         * shown in every task counter and is not updated if tasks are added later.
         */
        private void seal() {
            this.totalTasks = this.tasks.size();
        }

        private void pass() {
            this.checksPassed++;
        }

        private void fail(String failure) {
            this.checksFailed++;
            if (this.firstFailure == null) this.firstFailure = failure;
        }

        /**
         * Each generated item counts twice: once in the generated tally and once as an ordinary
         * check. A failed item can therefore become firstFailure and turns the overall result to
         * FAIL.
         */
        private void generated(boolean complete, String failure) {
            this.generatedAttempted++;
            if (complete) {
                this.generatedPassed++;
                pass();
            } else {
                this.generatedFailed++;
                fail(failure);
            }
        }

        /**
         * Runs one task per call. The player is looked up by UUID on every tick, so a logout is
         * caught before any task touches a stale player.
         */
        private void tick(MinecraftServer server) {
            ServerPlayer player = server.getPlayerList().getPlayer(this.playerId);
            // With the owner gone there is nobody to send chat to, so the run is dropped with only
            // a log warning and no summary; the remaining tasks are never run.
            if (player == null) {
                LOGGER.warn("{} [run={}] cancelled because player {} disconnected with {}/{} tasks complete.",
                        PREFIX, this.id, this.playerName, this.completedTasks, this.totalTasks);
                AscensionDebugSuite.activeRun = null;
                return;
            }
            DebugTask task = this.tasks.pollFirst();
            // An empty queue here only happens when a run was sealed with no tasks, for example a
            // plan looping over an empty rarity list; it finishes at once.
            if (task == null) {
                finish(player, false);
                return;
            }
            // Counting before execute makes emit lines written inside the task show the task's own
            // 1-based position, e.g. the first task reports 1/N. A task that throws still counts
            // as completed.
            this.completedTasks++;
            try {
                task.action().execute(this, player);
            } catch (RuntimeException ex) {
                String failure = task.label() + ": " + AscensionCommands.describeFailure(ex);
                this.fail(failure);
                emit(player, this, "EXCEPTION task=" + task.label() + " | " + AscensionCommands.describeFailure(ex));
            }
            // Finishing straight after the last task saves an idle tick and lets the summary's
            // task counter read N/N.
            if (this.tasks.isEmpty()) finish(player, false);
        }

        /**
         * Elapsed time is wall-clock time in seconds since the run object was built, e.g.
         * 2_500_000_000 ns gives 2.5 and prints as "2.500". Cancellation takes precedence;
         * otherwise a single failed check makes the result FAIL.
         */
        private void finish(ServerPlayer player, boolean cancelled) {
            double elapsed = (System.nanoTime() - startedNanos) / 1_000_000_000.0D;
            String result = cancelled ? "CANCELLED"
                    : checksFailed == 0 ? "PASS" : "FAIL";
            String message = "SUMMARY plan=" + planName
                    + " result=" + result
                    + " tasks=" + completedTasks + "/" + totalTasks
                    + " checks=" + checksPassed + " pass," + checksFailed + " fail"
                    + " generated=" + generatedPassed + "/" + generatedAttempted + " pass"
                    + " elapsed=" + format(elapsed) + "s"
                    + (firstFailure == null ? "" : " first_failure=\"" + compact(firstFailure, 220) + "\"");
            emit(player, this, message);
            // Only plans whose name starts with release-gate- get this extra one-line verdict,
            // which repeats the generated and check tallies.
            if (planName.startsWith("release-gate-")) {
                emit(player, this, "RELEASE_GATE result=" + result
                        + " build=1.0.0-beta.1"
                        + " generated=" + generatedPassed + "/" + generatedAttempted
                        + " checks=" + checksPassed + " pass," + checksFailed + " fail");
            }
            // Clearing the slot is what lets begin accept a new run. On cancel, tasks left in the
            // deque are simply abandoned with the unreachable run.
            AscensionDebugSuite.activeRun = null;
        }
    }

    /**
     * Custom interfaces are used because the standard java.util.function types cannot declare the
     * checked CommandSyntaxException that getPlayerOrException throws.
     */
    @FunctionalInterface
    private interface StartDefault { int start(CommandSourceStack source) throws CommandSyntaxException; }

    @FunctionalInterface
    private interface StartCount { int start(CommandSourceStack source, int count) throws CommandSyntaxException; }

    /**
     * Incremented only when begin creates a run, so a rejected BUSY request uses no id.
     */
    private static long nextRunId = 1L;
    /**
     * At most one run exists at a time. Commands write it, the tick and shutdown handlers read it,
     * and finish or a disconnect clears it.
     */
    private static DebugRun activeRun;

    private AscensionDebugSuite() {}

    /**
     * Builds the debug literal tree that the caller attaches to its own command. Bare "debug"
     * prints help. The items and boss nodes get one child per entry in AscensionCommands.RARITIES
     * plus an "all" child. Count arguments accept 1..MAX_ITEMS_PER_RARITY, so Brigadier rejects
     * out-of-range values before any start method runs.
     */
    static LiteralArgumentBuilder<CommandSourceStack> buildDebugBranch() {
        LiteralArgumentBuilder<CommandSourceStack> debug = Commands.<CommandSourceStack>literal("debug")
                .executes(ctx -> debugHelp(ctx.getSource()));

        debug.then(Commands.<CommandSourceStack>literal("status").executes(ctx -> debugStatus(ctx.getSource())));
        debug.then(Commands.<CommandSourceStack>literal("cancel").executes(ctx -> debugCancel(ctx.getSource())));
        debug.then(Commands.literal("environment").executes(ctx -> startEnvironment(ctx.getSource())));
        debug.then(Commands.<CommandSourceStack>literal("registry").executes(ctx -> startRegistry(ctx.getSource())));
        debug.then(Commands.<CommandSourceStack>literal("stage").executes(ctx -> startStage(ctx.getSource())));
        debug.then(Commands.<CommandSourceStack>literal("tiers").executes(ctx -> startTiers(ctx.getSource())));
        debug.then(Commands.<CommandSourceStack>literal("combat").executes(ctx -> startCombat(ctx.getSource())));
        debug.then(Commands.literal("recipes").executes(ctx -> startRecipes(ctx.getSource())));

        LiteralArgumentBuilder<CommandSourceStack> items = Commands.literal("items");
        items.then(withCount(Commands.literal("all"),
                source -> startItems(source, null, DEFAULT_ITEMS_PER_RARITY),
                (source, count) -> startItems(source, null, count)));
        // Each lambda captures its own spec from the loop, so every rarity literal starts a plan
        // for just that rarity.
        for (AscensionCommands.RaritySpec spec : AscensionCommands.RARITIES) {
            items.then(withCount(Commands.literal(spec.key()),
                    source -> startItems(source, spec, DEFAULT_ITEMS_PER_RARITY),
                    (source, count) -> startItems(source, spec, count)));
        }
        debug.then(items);

        LiteralArgumentBuilder<CommandSourceStack> boss = Commands.literal("boss");
        boss.then(Commands.<CommandSourceStack>literal("all").executes(ctx -> startBoss(ctx.getSource(), null)));
        for (AscensionCommands.RaritySpec spec : AscensionCommands.RARITIES) {
            boss.then(Commands.<CommandSourceStack>literal(spec.key())
                    .executes(ctx -> startBoss(ctx.getSource(), spec)));
        }
        debug.then(boss);

        LiteralArgumentBuilder<CommandSourceStack> all = Commands.<CommandSourceStack>literal("all")
                .executes(ctx -> startAll(ctx.getSource(), DEFAULT_ITEMS_PER_RARITY));
        all.then(Commands.argument("items_per_rarity", IntegerArgumentType.integer(1, MAX_ITEMS_PER_RARITY))
                .executes(ctx -> startAll(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "items_per_rarity"))));
        debug.then(all);

        // Both literals start the same fixed plan.
        debug.then(Commands.literal("release_gate").executes(ctx -> startReleaseGate(ctx.getSource())));
        debug.then(Commands.literal("alpha_exit").executes(ctx -> startReleaseGate(ctx.getSource())));
        return debug;
    }

    /**
     * Gives a literal two forms: bare, which uses the default count, and with a trailing count
     * argument. Both paths end in the matching start callback.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> withCount(
            LiteralArgumentBuilder<CommandSourceStack> node, StartDefault defaultStart, StartCount countStart) {
        node.executes(ctx -> defaultStart.start(ctx.getSource()));
        node.then(Commands.argument("count", IntegerArgumentType.integer(1, MAX_ITEMS_PER_RARITY))
                .executes(ctx -> countStart.start(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "count"))));
        return node;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        DebugRun run = activeRun;
        if (run != null) run.tick(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        DebugRun run = activeRun;
        if (run != null) {
            LOGGER.info("{} [run={}] cleared during server shutdown with {}/{} tasks complete.",
                    PREFIX, run.id, run.completedTasks, run.totalTasks);
            activeRun = null;
        }
    }

    /**
     * Help needs a player as its source; a console source makes getPlayerOrException throw, and
     * Brigadier reports that as a command error.
     */
    private static int debugHelp(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        emitStandalone(player, "Commands: debug release_gate, all [items_per_rarity], "
                + "items <all|rarity> [count], boss <all|rarity>, environment, registry, stage, "
                + "tiers, recipes, combat, status, cancel.");
        emitStandalone(player, "Heavy generation is tick-sliced at one queued action per server tick; "
                + "generated stacks are inspected then discarded.");
        return 1;
    }

    /**
     * Returns 0 when idle so command result consumers can tell no run exists; remaining is the
     * live deque size, while tasks shows how many were started.
     */
    private static int debugStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        DebugRun run = activeRun;
        if (run == null) {
            emitStandalone(player, "STATUS idle; no debug run is active.");
            return 0;
        }
        emitStandalone(player, "STATUS run=" + run.id
                + " plan=" + run.planName
                + " owner=" + run.playerName
                + " tasks=" + run.completedTasks + "/" + run.totalTasks
                + " remaining=" + run.tasks.size()
                + " checks=" + run.checksPassed + " pass," + run.checksFailed + " fail"
                + " generated=" + run.generatedPassed + "/" + run.generatedAttempted + " pass.");
        return 1;
    }

    /**
     * Cancellation finishes the run right away with the caller as the recipient of the CANCELLED
     * summary, even if the caller is not the run's owner.
     */
    private static int debugCancel(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        DebugRun run = activeRun;
        if (run == null) {
            emitStandalone(player, "CANCEL ignored; no debug run is active.");
            return 0;
        }
        emitStandalone(player, "CANCEL requested for run=" + run.id + " plan=" + run.planName + ".");
        run.finish(player, true);
        return 1;
    }

    /**
     * Each single-area start method follows the same order: begin, which may refuse with BUSY and
     * return 0, then queue, then start, which seals and publishes the run.
     */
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

    /**
     * A null spec means every rarity. The plan name encodes the scope and count, e.g.
     * items-all-100 or items-<key>-250. All rarities queue RARITIES.length × count item tasks in
     * rarity order.
     */
    private static int startItems(CommandSourceStack source, AscensionCommands.RaritySpec only, int count)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        String plan = only == null ? "items-all-" + count : "items-" + only.key() + "-" + count;
        DebugRun run = begin(player, plan);
        if (run == null) return 0;
        if (only == null) {
            for (AscensionCommands.RaritySpec spec : AscensionCommands.RARITIES) queueItems(run, spec, count);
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
            for (AscensionCommands.RaritySpec spec : AscensionCommands.RARITIES) queueBoss(run, spec);
        } else {
            queueBoss(run, only);
        }
        return start(run, player);
    }

    /**
     * Queues every area in a fixed order: structural checks first, then item generation, boss
     * checks and the combat read last. For R rarities, count items and B boss bases this queues
     * R×count item tasks and R×(1+B) boss tasks, on top of the fixed checks.
     */
    private static int startAll(CommandSourceStack source, int count) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        DebugRun run = begin(player, "all-" + count + "-per-rarity");
        if (run == null) return 0;
        queueEnvironment(run);
        queueRegistry(run);
        queueStage(run);
        queueTiers(run);
        queueRecipes(run);
        for (AscensionCommands.RaritySpec spec : AscensionCommands.RARITIES) queueItems(run, spec, count);
        for (AscensionCommands.RaritySpec spec : AscensionCommands.RARITIES) queueBoss(run, spec);
        queueCombat(run);
        return start(run, player);
    }

    /**
     * Same ordering as startAll, but with the count fixed at RELEASE_GATE_ITEMS_PER_RARITY, so the
     * release-gate- name prefix also triggers the extra verdict line in finish.
     */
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

    /**
     * Refuses with a BUSY message naming the current run instead of queuing a second run. The new
     * run is not published here; start does that once its queue is complete.
     */
    private static DebugRun begin(ServerPlayer player, String planName) {
        if (activeRun != null) {
            emitStandalone(player, "BUSY run=" + activeRun.id
                    + " plan=" + activeRun.planName
                    + " owner=" + activeRun.playerName
                    + "; use debug status or debug cancel.");
            return null;
        }
        return new DebugRun(nextRunId++, player, planName);
    }

    /**
     * seal must come before the START line so that it prints the real task total.
     */
    private static int start(DebugRun run, ServerPlayer player) {
        run.seal();
        activeRun = run;
        emit(player, run, "START plan=" + run.planName
                + " tasks=" + run.totalTasks
                + " build=1.0.0-beta.1"
                + " cadence=1-action/server-tick"
                + " generated_stacks=discarded"
                + " output=chat+latest.log");
        return 1;
    }

    // ===================================================================== [Registry]

    private static void queueEnvironment(DebugRun run) {
        // Environment checks are computed only when the task runs, not when it is queued, so they
        // reflect state at that tick.
        run.enqueue("runtime-environment", (current, player) -> emitSharedChecks(
                current, player, "ENV", RuntimeQualificationChecks.environment()));
    }

    private static void queueRegistry(DebugRun run) {
        // The summary task always passes; it only reports how many rarities the registry holds
        // next to how many the command table expects, and treats a null list as 0.
        run.enqueue("registry-summary", (r, player) -> {
            List<LootRarity> loaded = RarityRegistry.getSortedRarities();
            int total = loaded == null ? 0 : loaded.size();
            r.pass();
            emit(player, r, "REGISTRY total_loaded=" + total
                    + " expected_command_rarities=" + AscensionCommands.RARITIES.length + ".");
        });
        for (AscensionCommands.RaritySpec spec : AscensionCommands.RARITIES) {
            // One task per command rarity; a rarity that does not resolve by its sort index counts
            // as a failed check named after its key.
            run.enqueue("registry-" + spec.key(), (r, player) -> {
                LootRarity rarity = AscensionCommands.resolveRarity(spec.sortIndex());
                boolean ok = rarity != null;
                if (ok) r.pass(); else r.fail("missing rarity " + spec.key());
                emit(player, r, "REGISTRY rarity=" + spec.key()
                        + " sort=" + spec.sortIndex()
                        + " expected_affixes=" + expected(spec.expectedAffixes())
                        + " loaded=" + ok + " " + verdict(ok));
            });
        }
    }

    // ===================================================================== [Stage + profiles]

    private static void queueStage(DebugRun run) {
        // Stage tasks are informational and always pass; they print the effective stage, the
        // progression stage and whether a debug override is in force.
        run.enqueue("stage-current", (r, player) -> {
            AscensionStage effective = AscensionStageTracker.getStored(player);
            AscensionStage progression = AscensionStageTracker.getProgressionStored(player);
            boolean override = AscensionStageTracker.hasDebugOverride(player);
            r.pass();
            emit(player, r, "STAGE current=" + effective.key()
                    + " progression=" + progression.key()
                    + " mode=" + (override ? "debug-override" : "automatic")
                    + " hostile_damage=x" + format(effective.hostileDamageMultiplier())
                    + " hostile_ehp=x" + format(effective.hostileEffectiveHealthMultiplier())
                    + " PASS");
        });
        // One profile line per stage constant, printed whatever the player's current stage is.
        for (AscensionStage stage : AscensionStage.values()) {
            run.enqueue("stage-profile-" + stage.key(), (r, player) -> {
                r.pass();
                emit(player, r, "STAGE_PROFILE id=" + stage.id()
                        + " key=" + stage.key()
                        + " natural_sort_cap=" + stage.naturalSortCap()
                        + " hostile_damage=x" + format(stage.hostileDamageMultiplier())
                        + " hostile_ehp=x" + format(stage.hostileEffectiveHealthMultiplier())
                        + " PASS");
            });
        }
    }

    /**
     * Each gem tier and Ascension rarity is checked by a round trip: looking up its own id or sort
     * index must return the same constant, so duplicate or mis-mapped ids fail.
     */
    private static void queueTiers(DebugRun run) {
        for (GemTier tier : GemTier.values()) {
            run.enqueue("gem-tier-" + tier.key(), (r, player) -> {
                boolean idStable = GemTier.byId(tier.id()) == tier;
                if (idStable) r.pass(); else r.fail("GemTier id lookup mismatch for " + tier.key());
                emit(player, r, "GEM_TIER id=" + tier.id()
                        + " key=" + tier.key()
                        + " sort=" + tier.sortIndex()
                        + " multiplier=x" + format(tier.multiplier())
                        + " next=" + tier.next().key()
                        + " " + verdict(idStable));
            });
        }
        for (AscensionRarity rarity : AscensionRarity.values()) {
            run.enqueue("rarity-profile-" + rarity.key(), (r, player) -> {
                boolean lookupStable = AscensionRarity.bySortIndex(rarity.sortIndex()) == rarity;
                if (lookupStable) r.pass();
                else r.fail("AscensionRarity sort lookup mismatch for " + rarity.key());
                emit(player, r, "RARITY_PROFILE key=" + rarity.key()
                        + " sort=" + rarity.sortIndex()
                        + " boss_ehp=x" + format(rarity.bossEffectiveHealthMultiplier())
                        + " boss_outgoing=x" + format(rarity.bossDamageMultiplier())
                        + " hit_cap=" + format(rarity.bossSingleHitCapFraction() * 100.0D) + "%"
                        + " " + verdict(lookupStable));
            });
        }
    }

    private static void queueRecipes(DebugRun run) {
        // The recipe task needs the live server, which it gets from the player when it runs.
        run.enqueue("runtime-recipes", (current, player) -> emitSharedChecks(
                current, player, "RECIPE",
                RuntimeQualificationChecks.recipes(player.getServer())));
        run.enqueue("runtime-registrations", (current, player) -> emitSharedChecks(
                current, player, "REGISTRATION", RuntimeQualificationChecks.registrations()));
    }

    /**
     * Each result becomes one check and one line; the failure text is keyed by result key. An
     * empty result list adds no checks at all.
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

    // ===================================================================== [Items]

    private static void queueItems(DebugRun run, AscensionCommands.RaritySpec spec, int count) {
        // Bases rotate by index, so with 4 bases item 5 (i = 4) reuses base 0. The array must not
        // be empty for a positive count, or the modulo throws ArithmeticException while queuing.
        ItemStack[] bases = AscensionCommands.fullKitBases();
        for (int i = 0; i < count; i++) {
            // Copies of the loop variable for the lambda; the report index is 1-based, e.g. i = 0
            // is reported as 1/count.
            int itemIndex = i;
            int baseIndex = i % bases.length;
            run.enqueue("item-" + spec.key() + "-" + (i + 1), (r, player) ->
                    generateAndReport(r, player, "ITEM", spec, itemIndex + 1, count, bases[baseIndex]));
        }
    }

    // ===================================================================== [Boss]

    /**
     * Rarities sorted above 700 must map to an Ascension boss-pressure profile; lower ones are
     * native Apotheosis rarities and pass without one. Each rarity then generates one item per
     * boss profile base.
     */
    private static void queueBoss(DebugRun run, AscensionCommands.RaritySpec spec) {
        // The mapping is looked up when the task is queued, not when it runs; the task then
        // chooses among missing-and-required, native, or mapped.
        AscensionRarity ascension = AscensionRarity.bySortIndex(spec.sortIndex());
        run.enqueue("boss-pressure-" + spec.key(), (r, player) -> {
            boolean expectsAscensionPressure = spec.sortIndex() > 700;
            if (ascension == null) {
                if (expectsAscensionPressure) {
                    String failure = "missing Ascension boss-pressure mapping for " + spec.key();
                    r.fail(failure);
                    emit(player, r, "BOSS_PRESSURE rarity=" + spec.key()
                            + " ascension_pressure=missing FAIL reason=\"" + failure + "\"");
                } else {
                    r.pass();
                    emit(player, r, "BOSS_PRESSURE rarity=" + spec.key()
                            + " native_apotheosis=true ascension_pressure=none PASS");
                }
                return;
            }
            r.pass();
            emit(player, r, "BOSS_PRESSURE rarity=" + spec.key()
                    + " ehp=x" + format(ascension.bossEffectiveHealthMultiplier())
                    + " outgoing=x" + format(ascension.bossDamageMultiplier())
                    + " post_mitigation_hit_cap=" + format(ascension.bossSingleHitCapFraction() * 100.0D) + "%"
                    + " PASS");
        });
        // Each boss base is copied at queue time, and generateAndReport copies it again before
        // generation, so the queued stack stays unchanged for reporting.
        ItemStack[] bases = AscensionCommands.bossProfileBases();
        for (int i = 0; i < bases.length; i++) {
            int index = i;
            ItemStack base = bases[i].copy();
            run.enqueue("boss-item-" + spec.key() + "-" + (i + 1), (r, player) ->
                    generateAndReport(r, player, "BOSS_ITEM", spec, index + 1, bases.length, base));
        }
    }

    // ===================================================================== [Combat]

    private static void queueCombat(DebugRun run) {
        // The combat read always passes: with no telemetry it reports present=false, otherwise it
        // dumps the snapshot counters for the player.
        run.enqueue("combat-summary", (r, player) -> {
            CombatTelemetry.Snapshot s = CombatTelemetry.snapshot(player);
            if (!s.present()) { r.pass(); emit(player, r, "COMBAT present=false; no telemetry captured yet; structural read PASS"); return; }
            r.pass();
            emit(player, r, "COMBAT present=true"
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

    // ===================================================================== [Shared helpers]

    private static void generateAndReport(DebugRun run, ServerPlayer player, String kind,
                                          AscensionCommands.RaritySpec spec, int index, int count, ItemStack base) {
        LootRarity rarity = AscensionCommands.resolveRarity(spec.sortIndex());
        if (rarity == null) {
            String failure = "rarity not loaded: " + spec.key();
            run.generated(false, failure);
            emit(player, run, kind + " rarity=" + spec.key()
                    + " index=" + index + "/" + count
                    + " base=" + itemId(base)
                    + " FAIL reason=\"" + failure + "\"");
            return;
        }
        try {
            GenContext gen = GenContext.forPlayer(player);
            // Capacity is computed before generation and from the original base, which the
            // rotation shares across many tasks, so generating from a copy keeps later tasks
            // working on the same input.
            int expectedCapacity = AscensionCommands.expectedAffixCapacity(base, rarity, spec, gen);
            ItemStack stack = LootController.createLootItem(base.copy(), rarity, gen);
            RuntimeAffixInspector.Result integrity =
                    RuntimeAffixInspector.inspect(stack, spec.sortIndex(), expectedCapacity);
            boolean complete = integrity.complete();
            // When complete, the failure text passed on contains "null", but generated ignores it
            // on success, so it never becomes firstFailure.
            String failure = complete ? null : integrity.failure();
            run.generated(complete, kind + " " + spec.key() + " " + index + "/" + count + ": " + failure);
            // A negative affix count from the inspector prints as unresolved, and a negative
            // expected capacity prints as unconstrained.
            String affixes = integrity.affixCount() < 0 ? "unresolved" : Integer.toString(integrity.affixCount());
            String expected = expected(expectedCapacity);
            emit(player, run, kind + " rarity=" + spec.key()
                    + " index=" + index + "/" + count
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
            emit(player, run, kind + " rarity=" + spec.key()
                    + " index=" + index + "/" + count
                    + " base=" + itemId(base)
                    + " EXCEPTION \"" + compact(failure, 200) + "\"");
        }
    }

    /**
     * Adds the run id and current task position, then sends the line to the player's chat and the
     * server log.
     */
    private static void emit(ServerPlayer player, DebugRun run, String body) {
        String line = PREFIX + " [run=" + run.id + "] [task=" + run.completedTasks + "/" + run.totalTasks + "] " + body;
        player.sendSystemMessage(Component.literal(line));
        LOGGER.info(line);
    }

    private static void emitStandalone(ServerPlayer player, String body) {
        String line = PREFIX + " " + body;
        player.sendSystemMessage(Component.literal(line));
        LOGGER.info(line);
    }

    /**
     * Null or empty stacks print as air, so report lines never break on a missing output.
     */
    private static String itemId(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return "minecraft:air";
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    private static String expected(int count) {
        return count < 0 ? "unconstrained" : Integer.toString(count);
    }

    /**
     * Integer.MIN_VALUE is the inspector's marker for a sort index it could not resolve.
     */
    private static String printableSort(int value) {
        return value == Integer.MIN_VALUE ? "unresolved" : Integer.toString(value);
    }

    private static String verdict(boolean ok) {
        return ok ? "PASS" : "FAIL";
    }

    /**
     * Newlines become spaces and double quotes become single quotes so the value stays one line
     * inside a quoted field. Longer text is cut to max characters plus an ellipsis, e.g. max 5
     * turns "abcdefg" into "abcde…".
     */
    private static String compact(String value, int max) {
        if (value == null) return "null";
        String normalized = value.replace('\n', ' ').replace('\r', ' ').replace('"', '\'');
        return normalized.length() <= max ? normalized : normalized.substring(0, max) + "…";
    }

    /**
     * Whole values print without decimals (2.0 gives "2"); others get three decimals with a
     * Locale.ROOT point (1.25 gives "1.250"), so log lines read the same on any server locale.
     */
    private static String format(double value) {
        if (value == Math.rint(value)) return Long.toString(Math.round(value));
        return String.format(Locale.ROOT, "%.3f", value);
    }
}
