/*
 * After the server has started, runs the full qualification check set only if the JVM system
 * property is set to true, and logs every result as PASS or FAIL followed by a summary line. Any
 * failure is logged as an error and then thrown as an IllegalStateException that carries the first
 * failing key and detail.
 */
package dev.taldara.apothicascension;

import com.mojang.logging.LogUtils;

import java.util.List;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.slf4j.Logger;

/**
 * Opt-in runtime qualification, run on server start only when the system property
 * {@value #PROPERTY} is set.
 */
@EventBusSubscriber(modid = "apothic_ascension")
public final class RuntimeSelfTest {
    public static final String PROPERTY = "apothic_ascension.runtimeSelfTest";
    private static final String PREFIX = "[Apothic Ascension/SelfTest]";
    private static final Logger LOGGER = LogUtils.getLogger();

    private RuntimeSelfTest() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Boolean.getBoolean reads a JVM system property and treats any value other than "true"
        // (in any case) as off.
        if (!Boolean.getBoolean(PROPERTY)) {
            return;
        }

        List<RuntimeQualificationChecks.Result> results = RuntimeQualificationChecks.core(event.getServer());
        int failures = 0;
        String firstFailure = null;
        // Every result is logged whether it passed or not, so the log shows the full run; only the
        // first failure is kept for the summary and the exception.
        for (RuntimeQualificationChecks.Result result : results) {
            if (!result.passed()) {
                failures++;
                if (firstFailure == null) {
                    firstFailure = result.key() + ": " + result.detail();
                }
            }
            LOGGER.info("{} {} key={} {}",
                    PREFIX,
                    result.passed() ? "PASS" : "FAIL",
                    result.key(),
                    result.detail());
        }

        if (failures == 0) {
            LOGGER.info("{} SUMMARY result=PASS checks={}", PREFIX, results.size());
            return;
        }

        LOGGER.error("{} SUMMARY result=FAIL checks={} failures={} first_failure={}",
                PREFIX, results.size(), failures, firstFailure);
        // Fail loudly instead of continuing with a failed qualification.
        throw new IllegalStateException("Apothic Ascension runtime self-test failed: " + firstFailure);
    }
}
