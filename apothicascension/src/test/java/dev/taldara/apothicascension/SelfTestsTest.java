/*
 * Checks the server runtime self-test. With its system property set, starting a server logs every
 * check to stderr, ends with a summary line, and aborts the start with an IllegalStateException
 * naming the first failure. A second test reloads the rarities without sort 800 and expects the
 * generation checks to fail for that rarity only.
 */
package dev.taldara.apothicascension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.shadowsoffire.apotheosis.loot.RarityRegistry;
import dev.taldara.apothicascension.RuntimeQualificationChecks.Result;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class SelfTestsTest {
    private static final String JAVA = "actual=" + System.getProperty("java.version") + " expected_feature=21";

    @Test
    void startSelfTestLogsEveryCheckThenStopsTheStart() {
        // The property and stderr are restored in finally, so a failed assertion leaves no
        // self-test mode or captured stream behind for later tests.
        System.setProperty(RuntimeSelfTest.PROPERTY, "true");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        IllegalStateException thrown;
        try {
            thrown = assertThrows(IllegalStateException.class, () -> new MinecraftServer(line -> {}).start("Dev"));
        } finally {
            System.setErr(err);
            System.clearProperty(RuntimeSelfTest.PROPERTY);
        }
        List<String> lines = log.toString().lines().filter(line -> line.contains("/SelfTest] "))
                .map(line -> line.substring(line.indexOf("/SelfTest] ") + 11)).toList();
        long failures = lines.stream().filter(line -> line.startsWith("FAIL key=")).count();
        assertTrue(lines.contains("FAIL key=environment.java " + JAVA));
        for (String[] step : List.of(new String[] {"perfect", "legendary", "nether_star"},
                new String[] {"legendary", "apotheotic", "dragon_egg"})) {
            assertTrue(lines.contains("PASS key=recipe.transition." + step[1] + " from=" + step[0] + " to=" + step[1]
                    + " material=minecraft:" + step[2] + " matches=true output_grade=" + step[1]
                    + " purity=perfect components_preserved=true input_unchanged=true"), step[1]);
        }
        // The summary is the last line and counts every line before it as a check; here the Java
        // check is expected as the first failure.
        assertEquals("SUMMARY result=FAIL checks=" + (lines.size() - 1) + " failures=" + failures
                + " first_failure=environment.java: " + JAVA, lines.get(lines.size() - 1));
        assertEquals("Apothic Ascension runtime self-test failed: environment.java: " + JAVA, thrown.getMessage());
    }

    @Test
    void generationFailsOnlyForTheRarityThatIsNotLoaded() {
        try (TestServer host = new TestServer()) {
            RarityRegistry.load(RarityRegistry.getSortedRarities().stream()
                    .filter(rarity -> rarity.sortIndex() != 800).toList());
            List<Result> results = RuntimeQualificationChecks.generation(host.server);
            assertEquals(List.of(new Result("generation.legendary", false, "rarity_missing sort=800")),
                    results.stream().filter(result -> !result.passed()).toList());
            // One result per full-kit base plus one more, and only generation.legendary fails.
            assertEquals(1 + AscensionCommands.fullKitBases().length, results.size());
        }
    }
}
