/*
 * Drives a test server with commands and checks what CombatTelemetry records and reports: damage
 * capping, switching bosses, the stage override and clearing on server stop.
 */
package dev.taldara.apothicascension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CombatTelemetryTest {
    private final TestServer host = new TestServer();

    @AfterEach
    void stop() {
        host.close();
    }

    @Test
    void apotheoticBossFightIsCappedAndShownByDebugCombat() {
        host.run("apoth_boss spawn apotheotic");
        // The boss strikes the player for 9, over the apotheotic cap of 6, so one hit is capped;
        // the strike of 6 three ticks later is not.
        host.run("apoth_boss strike 9");
        for (int tick = 0; tick < 3; tick++) host.server.tickServer();
        host.run("apoth_boss strike 6");
        // The player's two hits of 60 allow 120 but remove only the boss's remaining 100 health,
        // and the second hit kills it.
        host.run("apoth_boss hit 60");
        host.run("apoth_boss hit 60");
        assertEquals(8.0F, host.player.getHealth());

        List<String> lines = host.runPlan("apothic_ascension debug combat", 20);
        assertTrue(lines.stream().anyMatch(line -> line.endsWith("COMBAT present=true rarity=apotheotic stage=mortal"
                + " elapsed_ticks=3 outgoing_hits=2 outgoing_allowed=12 outgoing_health_loss=12 capped_hits=1"
                + " incoming_hits=2 incoming_allowed=120 incoming_health_loss=100 boss_died=true player_died=false PASS")),
                String.join("\n", lines));
    }

    @Test
    void mythicBossIsRecordedAsANewFightButNeverCapped() {
        host.player.getPersistentData().putInt("apothic_ascension.stage", 1);
        // The override beats progression, so the fight records stage apotheotic.
        host.player.getPersistentData().putInt("apothic_ascension.stage_override", 2);
        host.run("apoth_boss spawn apotheotic");
        host.run("apoth_boss hit 5");
        // A different boss replaces the first fight, dropping its incoming hit.
        host.run("apoth_boss spawn mythic");
        // Mythic is not an Ascension rarity, so the 25 stays uncapped; only 20 health is lost and
        // the player dies.
        host.run("apoth_boss strike 25");

        assertEquals(new CombatTelemetry.Snapshot(true, "mythic", "apotheotic", 0, 1, 25, 20, 0, 0, 0, 0, false, true),
                CombatTelemetry.snapshot(host.player));
    }

    @Test
    void fightIsForgottenWhenTheServerStops() {
        host.run("apoth_boss spawn legendary");
        host.run("apoth_boss hit 5");
        host.close();
        try (TestServer next = new TestServer()) {
            assertTrue(next.runPlan("apothic_ascension debug combat", 5).stream()
                    .anyMatch(line -> line.endsWith("COMBAT present=false; no telemetry captured yet; structural read PASS")));
        }
    }
}
