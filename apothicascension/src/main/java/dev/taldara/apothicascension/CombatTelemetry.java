/*
 * Tracks one fight per player UUID against an Apotheosis boss, in a static map shared by all the
 * event handlers. Each damage and death event goes through fight(), which finds or starts the
 * fight for the player and boss involved and refreshes its elapsed time. The Pre damage handler
 * caps boss hits on the player and records the target's health; the Post handler must follow it,
 * since it subtracts current health from that record to get the loss. snapshot() copies the
 * current counters for reporting, and the map is emptied when the server stops.
 */
package dev.taldara.apothicascension;

import dev.shadowsoffire.apotheosis.boss.ApothBoss;
import dev.shadowsoffire.apotheosis.loot.LootRarity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Each player's latest fight against an Apotheosis boss. The boss's hits on the player are outgoing
 * and, for an Ascension rarity, capped to a share of the player's max health; the player's hits on
 * the boss are incoming.
 */
@EventBusSubscriber(modid = "apothic_ascension")
public final class CombatTelemetry {

    public record Snapshot(boolean present, String rarity, String stage, int elapsedTicks,
            int outgoingHits, double outgoingAllowed, double outgoingHealthLoss, int cappedHits,
            int incomingHits, double incomingAllowed, double incomingHealthLoss,
            boolean bossDied, boolean playerDied) {}

    private static final class Fight {
        /**
         * Compared by identity, so only this very entity continues the fight.
         */
        private final LivingEntity boss;
        private final LootRarity rarity;
        /**
         * Read once when the fight starts; a later stage change does not alter it.
         */
        private final String stage;
        private final int firstTick;
        private int elapsedTicks;
        /**
         * Set by the Pre handler and consumed by the next Post handler for this fight.
         */
        private float healthBeforeHit;
        private int outgoingHits;
        private double outgoingAllowed;
        private double outgoingHealthLoss;
        private int cappedHits;
        private int incomingHits;
        private double incomingAllowed;
        private double incomingHealthLoss;
        private boolean bossDied;
        private boolean playerDied;

        private Fight(LivingEntity boss, LootRarity rarity, ServerPlayer player) {
            this.boss = boss;
            this.rarity = rarity;
            this.stage = AscensionStageTracker.getStored(player).key();
            this.firstTick = player.getServer().getTickCount();
        }
    }

    private static final Map<UUID, Fight> FIGHTS = new HashMap<>();

    private CombatTelemetry() {}

    public static Snapshot snapshot(ServerPlayer player) {
        Fight f = FIGHTS.get(player.getUUID());
        // No fight yet: placeholder "none" names and zero counters.
        if (f == null) return new Snapshot(false, "none", "none", 0, 0, 0, 0, 0, 0, 0, 0, false, false);
        return new Snapshot(true, f.rarity.id().getPath(), f.stage, f.elapsedTicks,
                f.outgoingHits, f.outgoingAllowed, f.outgoingHealthLoss, f.cappedHits,
                f.incomingHits, f.incomingAllowed, f.incomingHealthLoss, f.bossDied, f.playerDied);
    }

    /** A fight belongs to the server it took place on; the next server starts with none. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        FIGHTS.clear();
    }

    @SubscribeEvent
    public static void onDamagePre(LivingDamageEvent.Pre event) {
        Fight fight = fight(event.getEntity(), event.getSource().getEntity());
        if (fight == null) return;
        AscensionRarity ascension = AscensionRarity.bySortIndex(fight.rarity.sortIndex());
        // Only hits landing on the player are capped, and only for Ascension rarities; bySortIndex
        // gives null for a native rarity, so a mythic boss hits uncapped.
        if (event.getEntity() instanceof ServerPlayer player && ascension != null) {
            float cap = (float) (ascension.bossSingleHitCapFraction() * player.getMaxHealth());
            // Strictly above: for apotheotic, 0.30 × 20 max health gives a cap of 6, so a hit of 9
            // becomes 6 and counts as capped, while a hit of 6 passes unchanged.
            if (event.getNewDamage() > cap) {
                event.setNewDamage(cap);
                fight.cappedHits++;
            }
        }
        fight.healthBeforeHit = event.getEntity().getHealth();
    }

    @SubscribeEvent
    public static void onDamagePost(LivingDamageEvent.Post event) {
        Fight fight = fight(event.getEntity(), event.getSource().getEntity());
        if (fight == null) return;
        // Health actually removed, which stops at what the target had left: two 60-damage hits on
        // a boss with 100 health allow 120 but lose 100.
        float lost = fight.healthBeforeHit - event.getEntity().getHealth();
        if (event.getEntity() == fight.boss) {
            fight.incomingHits++;
            fight.incomingAllowed += event.getNewDamage();
            fight.incomingHealthLoss += lost;
        } else {
            fight.outgoingHits++;
            fight.outgoingAllowed += event.getNewDamage();
            fight.outgoingHealthLoss += lost;
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        Fight fight = fight(event.getEntity(), event.getSource().getEntity());
        if (fight == null) return;
        if (event.getEntity() == fight.boss) fight.bossDied = true;
        else fight.playerDied = true;
    }

    /**
     * The fight between the player and the boss on either side of a hit, or null when the hit is not
     * between a player and a boss. A boss other than the recorded one starts a new fight.
     */
    private static Fight fight(LivingEntity target, LivingEntity attacker) {
        ServerPlayer player = target instanceof ServerPlayer p ? p : attacker instanceof ServerPlayer p ? p : null;
        LivingEntity boss = target == player ? attacker : target;
        // A null attacker, such as environmental damage, leaves no boss and so no fight.
        LootRarity rarity = boss == null ? null : ApothBoss.getRarity(boss);
        if (player == null || rarity == null) return null;
        Fight fight = FIGHTS.get(player.getUUID());
        if (fight == null || fight.boss != boss) {
            fight = new Fight(boss, rarity, player);
            FIGHTS.put(player.getUUID(), fight);
        }
        // Updated only when an event passes through here, so it measures time up to the last hit
        // or death, not up to the snapshot.
        fight.elapsedTicks = player.getServer().getTickCount() - fight.firstTick;
        return fight;
    }
}
