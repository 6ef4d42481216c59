/*
 * Client-side mod entry point; constructing it registers the client runtime self test and does
 * nothing else.
 */
package dev.taldara.apothicascension.client;

import dev.taldara.apothicascension.ApothicAscension;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;

/** Client-only entry point. */
@Mod(value = ApothicAscension.MODID, dist = Dist.CLIENT)
public final class ApothicAscensionClient {
    public ApothicAscensionClient() {
        ClientRuntimeSelfTest.register();
    }
}
