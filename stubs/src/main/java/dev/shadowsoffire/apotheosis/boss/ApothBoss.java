// Stand-in for Apotheosis' bosses (not served by any registry): knows the rarity of each boss it
// spawned, and gives the stand-in server's console a way to fight one: "apoth_boss spawn <rarity>",
// "apoth_boss hit <amount>" (you hit your boss) and "apoth_boss strike <amount>" (it hits you).
package dev.shadowsoffire.apotheosis.boss;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.shadowsoffire.apotheosis.loot.LootRarity;
import dev.shadowsoffire.apotheosis.loot.RarityRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "apotheosis")
public final class ApothBoss {
    public static final float MAX_HEALTH = 100.0F;
    private static final Map<LivingEntity, LootRarity> RARITIES = new WeakHashMap<>();
    private static final Map<UUID, LivingEntity> OPPONENTS = new HashMap<>();

    private ApothBoss() {}

    public static LivingEntity spawn(LootRarity rarity) {
        // Every boss here gets the same fixed 100 health whatever its rarity and joins no level,
        // unlike Apotheosis, which builds bosses from data with rarity-based stats.
        LivingEntity boss = new LivingEntity(UUID.randomUUID(), MAX_HEALTH);
        RARITIES.put(boss, rarity);
        return boss;
    }

    /** @return the rarity of a boss, or null for any other entity */
    public static LootRarity getRarity(LivingEntity entity) {
        return RARITIES.get(entity);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> spawn = Commands.literal("spawn");
        for (LootRarity rarity : RarityRegistry.getSortedRarities()) {
            spawn.then(Commands.literal(rarity.id().getPath()).executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                OPPONENTS.put(player.getUUID(), spawn(rarity));
                player.sendSystemMessage(Component.literal("Spawned a boss of rarity " + rarity.id()));
                return 1;
            }));
        }
        event.getDispatcher().register(Commands.literal("apoth_boss").then(spawn)
                .then(Commands.literal("hit").then(Commands.argument("amount", IntegerArgumentType.integer(1, 1000))
                        .executes(context -> fight(context, true))))
                .then(Commands.literal("strike").then(Commands.argument("amount", IntegerArgumentType.integer(1, 1000))
                        .executes(context -> fight(context, false)))));
    }

    private static int fight(CommandContext<CommandSourceStack> context, boolean playerHits) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        LivingEntity boss = OPPONENTS.get(player.getUUID());
        if (boss == null) throw new CommandSyntaxException("No boss; use apoth_boss spawn <rarity> first");
        int amount = IntegerArgumentType.getInteger(context, "amount");
        if (playerHits) boss.hurt(new DamageSource(player), amount);
        else player.hurt(new DamageSource(boss), amount);
        player.sendSystemMessage(Component.literal("Boss health " + boss.getHealth() + "/" + boss.getMaxHealth()
                + ", your health " + player.getHealth() + "/" + player.getMaxHealth()));
        return 1;
    }
}
