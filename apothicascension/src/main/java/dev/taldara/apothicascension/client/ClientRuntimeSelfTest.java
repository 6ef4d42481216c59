/*
 * Runs a one-time client environment check when the game first reaches the title screen, and only
 * if a system property enables it. register adds a render-frame listener at most once. Each frame
 * after rendering, the listener logs any change in the current screen or overlay. Once no overlay
 * is shown and the title screen is up, it runs RuntimeQualificationChecks.environment, logs each
 * result and a summary, and then either throws on failure or, if a second property is set, asks
 * the client to stop.
 */
package dev.taldara.apothicascension.client;

import com.mojang.logging.LogUtils;

import dev.taldara.apothicascension.RuntimeQualificationChecks;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/** Client render-frame self-test guarded by an explicit system property. */
public final class ClientRuntimeSelfTest {
    public static final String PROPERTY = "apothic_ascension.clientSelfTest";
    public static final String AUTO_STOP_PROPERTY = "apothic_ascension.clientSelfTest.autoStop";

    private static final String PREFIX = "[Apothic Ascension/ClientSelfTest]";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Guards against adding the listener twice if register is called again.
     */
    private static boolean registered;
    /**
     * Set before the checks run, so a failing run throws only once and later frames return
     * immediately.
     */
    private static boolean completed;
    private static int observedFrames;
    /**
     * Screen and overlay class names last logged; a change in either produces one OBSERVE line.
     */
    private static String lastScreen = "";
    private static String lastOverlay = "";

    private ClientRuntimeSelfTest() {}

    public static void register() {
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        if (registered || !Boolean.getBoolean(PROPERTY)) {
            return;
        }

        registered = true;
        LOGGER.info(
                "{} REGISTERED mode=render_frame title_screen_required=true auto_stop={}",
                PREFIX,
                Boolean.getBoolean(AUTO_STOP_PROPERTY)
        );
        NeoForge.EVENT_BUS.addListener(ClientRuntimeSelfTest::onRenderFrame);
    }

    public static void onRenderFrame(RenderFrameEvent.Post event) {
        if (completed) {
            return;
        }

        var minecraft = Minecraft.getInstance();
        var screen = minecraft.screen == null ? "null" : minecraft.screen.getClass().getName();
        var overlay = minecraft.getOverlay() == null
                ? "null"
                : minecraft.getOverlay().getClass().getName();
        observedFrames++;

        if (!screen.equals(lastScreen) || !overlay.equals(lastOverlay)) {
            lastScreen = screen;
            lastOverlay = overlay;
            LOGGER.info(
                    "{} OBSERVE frame={} screen={} overlay={}",
                    PREFIX,
                    observedFrames,
                    screen,
                    overlay
            );
        }

        // Waits until any loading overlay is gone and the screen is a TitleScreen; the pattern
        // binds titleScreen for the PASS line below.
        if (minecraft.getOverlay() != null || !(minecraft.screen instanceof TitleScreen titleScreen)) {
            return;
        }

        completed = true;
        List<RuntimeQualificationChecks.Result> results = RuntimeQualificationChecks.environment();
        int failureCount = 0;
        String firstFailure = null;

        for (RuntimeQualificationChecks.Result result : results) {
            if (result.passed()) {
                LOGGER.info("{} PASS key={} {}", PREFIX, result.key(), result.detail());
            } else {
                failureCount++;
                if (firstFailure == null) {
                    firstFailure = result.key() + ": " + result.detail();
                }
                LOGGER.error("{} FAIL key={} {}", PREFIX, result.key(), result.detail());
            }
        }

        // The checks count adds one for the implicit title-screen check, so three environment
        // results report checks=4.
        if (failureCount != 0) {
            LOGGER.error(
                    "{} SUMMARY result=FAIL checks={} failures={} first_failure={}",
                    PREFIX,
                    results.size() + 1,
                    failureCount,
                    firstFailure
            );
            // The exception propagates out of the listener and carries only the first failure's
            // key and detail.
            throw new IllegalStateException("Apothic Ascension client runtime self-test failed: " + firstFailure);
        }

        LOGGER.info("{} PASS key=client.title_screen screen={}", PREFIX, titleScreen.getClass().getName());
        LOGGER.info("{} SUMMARY result=PASS checks={}", PREFIX, results.size() + 1);

        if (Boolean.getBoolean(AUTO_STOP_PROPERTY)) {
            // tell queues the stop on the client's task queue instead of stopping inside the frame
            // event.
            minecraft.tell(minecraft::stop);
        }
    }
}
