// Stand-in for Minecraft (the host game): what hurt an entity, here the attacking entity.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
    private final LivingEntity attacker;

    public DamageSource(LivingEntity attacker) {
        this.attacker = attacker;
    }

    public LivingEntity getEntity() {
        return attacker;
    }
}
