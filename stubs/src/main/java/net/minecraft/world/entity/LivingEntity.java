// Stand-in for Minecraft (the host game): an entity with health that takes damage through
// NeoForge's damage and death events.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class LivingEntity {
    private final UUID uuid;
    private final float maxHealth;
    private float health;
    private final CompoundTag persistentData = new CompoundTag();

    public LivingEntity(UUID uuid, float maxHealth) {
        this.uuid = uuid;
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public UUID getUUID() {
        return uuid;
    }

    public float getHealth() {
        return health;
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /**
     * Unlike Minecraft with NeoForge, no LivingIncomingDamageEvent, armor, absorption or
     * invulnerability ticks come before the Pre event here.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (isDeadOrDying()) return false;
        float damage = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount)).getNewDamage();
        if (damage <= 0.0F) return false;
        health = Math.max(0.0F, health - damage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount, damage));
        if (isDeadOrDying()) NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        return true;
    }
}
