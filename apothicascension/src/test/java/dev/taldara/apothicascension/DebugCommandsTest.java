/*
 * Drives the mod's apothic_ascension debug commands on an in-process server as the player Dev and
 * asserts on the chat lines they print, matched by substring through count and has. Immediate
 * replies such as help, status, cancel and parser errors come from host.run. Plans go through
 * host.runPlan, which ticks the server until a SUMMARY line shows or the tick budget runs out.
 * Plans advance one queued action per tick, so each budget is set above the plan's task count.
 * Some tests first change shared state, such as the loaded rarities or the player's persistent
 * data, then check that the reports follow it.
 */
package dev.taldara.apothicascension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.shadowsoffire.apotheosis.loot.LootController;
import dev.shadowsoffire.apotheosis.loot.RarityRegistry;
import dev.shadowsoffire.apotheosis.tiers.GenContext;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DebugCommandsTest {
    /**
     * Not final because the owner-leave test closes it and swaps in a fresh server; stop then
     * closes whichever server is current.
     */
    private TestServer host = new TestServer();

    @AfterEach
    void stop() {
        host.close();
    }

    /**
     * Counts lines that contain part anywhere, so a prefix such as "ENV key=" also matches the
     * longer lines that begin with it.
     */
    private static long count(List<String> lines, String part) {
        return lines.stream().filter(line -> line.contains(part)).count();
    }

    private static boolean has(List<String> lines, String part) {
        return count(lines, part) > 0;
    }

    @Test
    void helpNamesEveryCommand() {
        List<String> lines = host.run("apothic_ascension debug");
        // Help is exactly two lines: the command list, checked at both ends, and a note on tick
        // slicing.
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).startsWith("[Apothic Ascension/Debug] Commands: debug release_gate, all [items_per_rarity]"));
        assertTrue(lines.get(0).endsWith("environment, registry, stage, tiers, recipes, combat, status, cancel."));
        assertTrue(lines.get(1).contains("tick-sliced at one queued action per server tick"));
    }

    @Test
    void statusBusyAndCancelFollowTheSingleRun() {
        assertTrue(has(host.run("apothic_ascension debug status"), "STATUS idle; no debug run is active."));
        assertTrue(has(host.run("apothic_ascension debug cancel"), "CANCEL ignored"));
        // tiers plans five tasks; after one tick exactly one has run, so status shows 1/5 with 4
        // remaining and one passing check.
        assertTrue(has(host.run("apothic_ascension debug tiers"), "START plan=tiers tasks=5"));
        host.server.tickServer();
        assertTrue(has(host.run("apothic_ascension debug status"), "plan=tiers owner=Dev tasks=1/5 remaining=4 checks=1 pass,0 fail"));
        // A second plan while one is active is refused with BUSY instead of being queued or
        // replacing the run.
        assertTrue(has(host.run("apothic_ascension debug registry"), "BUSY run="));
        List<String> cancel = host.run("apothic_ascension debug cancel");
        // Cancelling reports the run as CANCELLED at the point it reached, 1 of 5 tasks, and frees
        // the slot, so status reads idle again.
        assertTrue(has(cancel, "SUMMARY plan=tiers result=CANCELLED tasks=1/5"));
        assertTrue(has(host.run("apothic_ascension debug status"), "STATUS idle"));
    }

    @Test
    void parserRejectsCountsOutsideOneToFiveHundred() {
        // 0 is below the lower bound and 501 above the upper, in both the all and items forms;
        // each yields only the single parser error line.
        for (String command : List.of("debug items all 0", "debug all 501", "debug items legendary 501")) {
            List<String> lines = host.run("apothic_ascension " + command);
            assertEquals(1, lines.size(), command);
            assertTrue(lines.get(0).startsWith("Integer must be between 1 and 500"), command);
        }
        // No plan starts from a rejected line.
        assertTrue(has(host.run("apothic_ascension debug status"), "STATUS idle"));
    }

    @Test
    void environmentReportsEachModAndThisMachinesJava() {
        List<String> lines = host.runPlan("apothic_ascension debug environment", 5);
        assertTrue(has(lines, "ENV key=environment.minecraft actual=1.21.1 expected=1.21.1 PASS"));
        // The Java check depends on the JVM running the test, so the expected verdict is computed:
        // PASS only on feature release 21.
        boolean java21 = Runtime.version().feature() == 21;
        assertTrue(has(lines, "ENV key=environment.java actual=" + System.getProperty("java.version")
                + " expected_feature=21 " + (java21 ? "PASS" : "FAIL")));
        assertTrue(has(lines, "ENV key=environment.mod.apotheosis actual=8.5.4 expected=8.5.4 PASS"));
        // placebo is reported missing against 9.9.1, so the environment summary is expected to
        // FAIL whatever the Java verdict.
        assertTrue(has(lines, "ENV key=environment.mod.placebo actual=missing expected=9.9.1 FAIL"));
        // An optional mod that is not loaded still passes.
        assertTrue(has(lines, "ENV key=environment.optional.jei loaded=false version=not-loaded PASS"));
        assertEquals(15, count(lines, "ENV key="));
        // Cuts each mod line at its key and compares the list with its sorted copy, so mod entries
        // must be printed in key order.
        List<String> mods = lines.stream().filter(line -> line.contains("ENV key=environment.mod."))
                .map(line -> line.substring(line.indexOf("environment.mod."))).toList();
        assertEquals(mods.stream().sorted().toList(), mods);
        assertTrue(has(lines, "SUMMARY plan=environment result=FAIL"));
    }

    @Test
    void registryStageTiersRecipesAndCombatPass() {
        List<String> registry = host.runPlan("apothic_ascension debug registry", 20);
        // Seven rarities are loaded and all seven are expected by the command, while the summary
        // below still counts eight tasks.
        assertTrue(has(registry, "REGISTRY total_loaded=7 expected_command_rarities=7."));
        // mythic carries no affix expectation, shown as unconstrained, while apotheotic expects 6.
        assertTrue(has(registry, "REGISTRY rarity=mythic sort=500 expected_affixes=unconstrained loaded=true PASS"));
        assertTrue(has(registry, "REGISTRY rarity=apotheotic sort=900 expected_affixes=6 loaded=true PASS"));
        assertTrue(has(registry, "SUMMARY plan=registry result=PASS tasks=8/8 checks=8 pass,0 fail"));

        List<String> tiers = host.runPlan("apothic_ascension debug tiers", 20);
        assertTrue(has(tiers, "GEM_TIER id=2 key=apotheotic sort=900 multiplier=x2 next=apotheotic PASS"));
        assertTrue(has(tiers, "RARITY_PROFILE key=legendary sort=800 boss_ehp=x3 boss_outgoing=x1.500 hit_cap=40% PASS"));
        assertTrue(has(tiers, "SUMMARY plan=tiers result=PASS tasks=5/5"));

        List<String> recipes = host.runPlan("apothic_ascension debug recipes", 5);
        assertTrue(has(recipes, "RECIPE key=recipe.transition.legendary from=perfect to=legendary material=minecraft:nether_star matches=true"));
        assertTrue(has(recipes, "RECIPE key=recipe.transition.apotheotic from=legendary to=apotheotic material=minecraft:dragon_egg matches=true"));
        // An apotheotic gem has no further step and a non-perfect one is refused; in both cases
        // the recipe must not match and the output must be empty.
        assertTrue(has(recipes, "RECIPE key=recipe.terminal_apotheotic matches=false output_empty=true PASS"));
        assertTrue(has(recipes, "RECIPE key=recipe.reject_nonperfect purity=flawless matches=false output_empty=true PASS"));
        assertTrue(has(recipes, "REGISTRATION key=registry.gem_ascension_serializer bound=true PASS"));
        assertTrue(has(recipes, "SUMMARY plan=recipes result=PASS tasks=2/2 checks=10 pass,0 fail"));

        assertTrue(has(host.runPlan("apothic_ascension debug combat", 5),
                "COMBAT present=false; no telemetry captured yet; structural read PASS"));
    }

    @Test
    void stageReadsProgressionAndDebugOverride() {
        // A fresh player is mortal in automatic mode, with both hostile multipliers at x1.
        assertTrue(has(host.runPlan("apothic_ascension debug stage", 10),
                "STAGE current=mortal progression=mortal mode=automatic hostile_damage=x1 hostile_ehp=x1 PASS"));
        // Progression stage 1 plus an override of 2. The current stage follows the override
        // (apotheotic, x2 damage, x4 EHP) and the mode becomes debug-override, while progression
        // still reads ascendant.
        host.player.getPersistentData().putInt("apothic_ascension.stage", 1);
        host.player.getPersistentData().putInt("apothic_ascension.stage_override", 2);
        List<String> lines = host.runPlan("apothic_ascension debug stage", 10);
        assertTrue(has(lines, "STAGE current=apotheotic progression=ascendant mode=debug-override hostile_damage=x2 hostile_ehp=x4 PASS"));
        assertEquals(3, count(lines, "STAGE_PROFILE id="));
        assertTrue(has(lines, "STAGE_PROFILE id=1 key=ascendant natural_sort_cap=800 hostile_damage=x1.500 hostile_ehp=x2 PASS"));
    }

    @Test
    void itemsRollTheirRarityUpToTheBasePool() {
        // With 3 per rarity over the seven loaded rarities, the plan generates 3 × 7 = 21 items,
        // one task and one check each.
        List<String> all = host.runPlan("apothic_ascension debug items all 3", 30);
        assertEquals(21, all.stream().filter(line -> line.contains("ITEM rarity=") && line.endsWith(" PASS")).count());
        assertTrue(has(all, "SUMMARY plan=items-all-3 result=PASS tasks=21/21 checks=21 pass,0 fail generated=21/21 pass"));

        // The expected affix count differs by base (6 for a sword, 4 for a pickaxe, 3 for a
        // shield), and each item must reach it.
        List<String> apotheotic = host.runPlan("apothic_ascension debug items apotheotic 7", 10);
        assertTrue(has(apotheotic, "base=minecraft:diamond_sword output=minecraft:diamond_sword sort=900 affixes=6/6"));
        assertTrue(has(apotheotic, "base=minecraft:diamond_pickaxe output=minecraft:diamond_pickaxe sort=900 affixes=4/4"));
        assertTrue(has(apotheotic, "base=minecraft:shield output=minecraft:shield sort=900 affixes=3/3"));
        assertTrue(has(apotheotic, "affix_ids=[apotheosis:breaker/affix_"));

        // With no count given, the plan name and task total show a default of 100; 150 ticks leave
        // room for one task per tick.
        List<String> mythic = host.runPlan("apothic_ascension debug items mythic", 150);
        assertTrue(has(mythic, "START plan=items-mythic-100 tasks=100"));
        assertTrue(has(mythic, "ITEM rarity=mythic index=100/100 base=minecraft:diamond_axe"));
        // Mythic items have no expected count, so the affix field reads actual/unconstrained.
        assertTrue(has(mythic, "affixes=4/unconstrained"));
        assertTrue(has(mythic, "SUMMARY plan=items-mythic-100 result=PASS"));
    }

    @Test
    void missingRarityFailsEachItemNotThePlan() {
        // Reloads the registry without the sort-800 rarity, which the tiers report names
        // legendary.
        RarityRegistry.load(RarityRegistry.getSortedRarities().stream().filter(r -> r.sortIndex() != 800).toList());
        List<String> lines = host.runPlan("apothic_ascension debug items legendary 2", 10);
        // The plan still runs both tasks; each item fails on its own with the missing-rarity
        // reason, and the summary counts 0 generated.
        assertEquals(2, count(lines, "FAIL reason=\"rarity not loaded: legendary\""));
        assertTrue(has(lines, "SUMMARY plan=items-legendary-2 result=FAIL tasks=2/2 checks=0 pass,2 fail generated=0/2 pass"));
    }

    @Test
    void inspectorFailsOnRaritySortAndAffixCount() {
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        RuntimeAffixInspector.Result plain = RuntimeAffixInspector.inspect(sword, 800, 5);
        // A plain sword has no rarity, so the inspector reports Integer.MIN_VALUE as its sort
        // index and the result is incomplete.
        assertFalse(plain.complete());
        assertEquals(Integer.MIN_VALUE, plain.actualSortIndex());
        ItemStack legendary = LootController.createLootItem(sword, AscensionCommands.resolveRarity(800),
                GenContext.forPlayer(host.player));
        assertTrue(RuntimeAffixInspector.inspect(legendary, 800, 5).complete());
        // An expected affix count of -1 also passes for this 5-affix item.
        assertTrue(RuntimeAffixInspector.inspect(legendary, 800, -1).complete());
        // Each mismatch alone fails the result, and the actual value is kept for the report: sort
        // 800 against 900, then 5 affixes against 6.
        RuntimeAffixInspector.Result wrongSort = RuntimeAffixInspector.inspect(legendary, 900, 5);
        assertFalse(wrongSort.complete());
        assertEquals(800, wrongSort.actualSortIndex());
        RuntimeAffixInspector.Result wrongCount = RuntimeAffixInspector.inspect(legendary, 800, 6);
        assertFalse(wrongCount.complete());
        assertEquals(5, wrongCount.affixCount());
    }

    @Test
    void bossPressureMapsOnlyAscensionRarities() {
        List<String> lines = host.runPlan("apothic_ascension debug boss all", 30);
        // mythic is left to native Apotheosis with no added pressure; apotheotic gets x5 EHP, x2
        // outgoing damage and a 30% hit cap.
        assertTrue(has(lines, "BOSS_PRESSURE rarity=mythic native_apotheosis=true ascension_pressure=none PASS"));
        assertTrue(has(lines, "BOSS_PRESSURE rarity=apotheotic ehp=x5 outgoing=x2 post_mitigation_hit_cap=30% PASS"));
        // The 14 item lines fit two per rarity over seven rarities, and legendary reaches index
        // 2/2.
        assertEquals(14, count(lines, "BOSS_ITEM rarity="));
        assertTrue(has(lines, "BOSS_ITEM rarity=legendary index=2/2 base=minecraft:netherite_chestplate"));
        assertTrue(has(lines, "SUMMARY plan=boss-all result=PASS tasks=21/21"));
        assertTrue(has(host.runPlan("apothic_ascension debug boss apotheotic", 5), "SUMMARY plan=boss-apotheotic result=PASS tasks=3/3"));
    }

    @Test
    void allAndReleaseGateRunEveryGroup() {
        List<String> all = host.runPlan("apothic_ascension debug all 2", 100);
        // all 2 plans 56 tasks and ends FAIL, with the first failure coming from the environment
        // group.
        assertTrue(has(all, "START plan=all-2-per-rarity tasks=56"));
        assertTrue(has(all, "SUMMARY plan=all-2-per-rarity result=FAIL tasks=56/56"));
        assertTrue(has(all, "first_failure=\"environment."));
        for (String alias : List.of("release_gate", "alpha_exit")) {
            // Both aliases start the same 1792-task plan, and 2000 ticks cover one task per tick;
            // the gate fails even though all 1764 generated items pass.
            List<String> gate = host.runPlan("apothic_ascension debug " + alias, 2000);
            assertTrue(has(gate, "START plan=release-gate-250-per-rarity tasks=1792"), alias);
            assertTrue(has(gate, "RELEASE_GATE result=FAIL build=1.0.0-beta.1 generated=1764/1764"), alias);
        }
    }

    @Test
    void runIsDroppedWhenItsOwnerLeavesAndClearedOnStop() {
        // The owner starts a run and is kicked; after one tick and a rejoin the run is gone, so a
        // run does not outlive its owner leaving.
        host.run("apothic_ascension debug tiers");
        host.run("kick");
        host.server.tickServer();
        host.server.getPlayerList().placeNewPlayer(host.player);
        assertTrue(has(host.run("apothic_ascension debug status"), "STATUS idle"));

        host.run("apothic_ascension debug tiers");
        // A run still active at shutdown does not carry into a newly started server.
        host.close();
        host = new TestServer();
        assertTrue(has(host.run("apothic_ascension debug status"), "STATUS idle"));
    }
}
