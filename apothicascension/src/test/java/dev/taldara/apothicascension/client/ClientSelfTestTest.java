/*
 * Walks the client self-test through its stages, capturing stderr for each. With neither property
 * set, registering and ticking logs nothing. Once both are set, mod loading logs the registration,
 * and a tick without a screen only observes frame 1. With the title screen set, Main.run observes
 * the loading overlay at frame 2 and runs the checks at frame 22, once the overlay is gone. It
 * then prints the summary and the exception and exits with 1, and a later tick logs nothing.
 */
package dev.taldara.apothicascension.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.main.Main;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.Test;

class ClientSelfTestTest {
    private static final String TITLE = " screen=" + TitleScreen.class.getName() + " overlay=";
    private static final String JAVA = "environment.java: actual=" + System.getProperty("java.version") + " expected_feature=21";

    @Test
    void checksRunOnceOnTheTitleScreenAfterTheOverlay() {
        Minecraft minecraft = Minecraft.getInstance();
        Runnable registerAndTick = () -> {
            ClientRuntimeSelfTest.register();
            minecraft.runTick();
        };
        assertEquals(List.of(), log(registerAndTick));
        System.setProperty(ClientRuntimeSelfTest.PROPERTY, "true");
        System.setProperty(ClientRuntimeSelfTest.AUTO_STOP_PROPERTY, "true");
        assertEquals(List.of("REGISTERED mode=render_frame title_screen_required=true auto_stop=true"),
                log(() -> ModLoader.load(Dist.CLIENT)));
        assertEquals(List.of("OBSERVE frame=1 screen=null overlay=null"), log(registerAndTick));

        minecraft.setScreen(new TitleScreen());
        int[] exit = new int[1];
        List<String> lines = log(() -> exit[0] = Main.run());
        assertEquals(1, exit[0]);
        assertEquals("OBSERVE frame=2" + TITLE + LoadingOverlay.class.getName(), lines.get(0));
        assertEquals("OBSERVE frame=22" + TITLE + "null", lines.get(1));
        // A FAIL line has no colon after the key, unlike the summary and exception form held in
        // JAVA.
        assertTrue(lines.contains("FAIL key=" + JAVA.replace(":", "")));
        long failures = lines.stream().filter(line -> line.startsWith("FAIL key=")).count();
        assertEquals(List.of("SUMMARY result=FAIL checks=" + (lines.size() - 3) + " failures=" + failures
                        + " first_failure=" + JAVA,
                "java.lang.IllegalStateException: Apothic Ascension client runtime self-test failed: " + JAVA),
                lines.subList(lines.size() - 2, lines.size()));
        // A tick after the run logs nothing, so the checks run only once.
        assertEquals(List.of(), log(minecraft::runTick));
    }

    private static List<String> log(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        // Keeps lines that mention Apothic Ascension and strips everything up to the
        // ClientSelfTest tag; lines without that tag, such as the exception text, stay whole.
        return out.toString().lines().filter(line -> line.contains("Apothic Ascension"))
                .map(line -> line.replaceFirst(".*\\[Apothic Ascension/ClientSelfTest\\] ", "")).toList();
    }
}
