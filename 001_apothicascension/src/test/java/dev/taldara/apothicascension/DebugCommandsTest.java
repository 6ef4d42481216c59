package dev.taldara.apothicascension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DebugCommandsTest {
    private final TestServer host = new TestServer();

    @AfterEach
    void stop() {
        host.close();
    }

    @Test
    void helpNamesEveryCommand() {
        List<String> lines = host.run("apothic_ascension debug");
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).startsWith("[Apothic Ascension/Debug] Commands: debug release_gate, all [items_per_rarity]"));
        assertTrue(lines.get(0).endsWith("environment, registry, stage, tiers, recipes, combat, status, cancel."));
        assertTrue(lines.get(1).contains("tick-sliced at one queued action per server tick"));
    }
}
