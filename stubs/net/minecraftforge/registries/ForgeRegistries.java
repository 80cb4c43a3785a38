// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraftforge.registries;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The vanilla registries, holding the vanilla ids this project names. */
public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = make("block");
    public static final IForgeRegistry<Item> ITEMS = make("item");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = make("mob_effect");
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = make("particle_type");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("entity_type");

    static {
        ForgeRegistry<Block> blocks = (ForgeRegistry<Block>) BLOCKS;
        ForgeRegistry<Item> items = (ForgeRegistry<Item>) ITEMS;
        blocks.register(id("air"), new Block(false));
        blocks.register(id("cobweb"), new Block(false));
        // Only these vanilla blocks exist in this stub, while Minecraft registers many more, so
        // other vanilla block ids are absent here.
        for (String name : ("stone amethyst_block andesite blue_ice cobbled_deepslate cobblestone crying_obsidian "
                + "deepslate end_stone glowstone gold_block gravel honey_block ice iron_block magma_block moss_block "
                + "mud oak_planks obsidian packed_ice pink_wool prismarine prismarine_bricks quartz_block red_sand "
                + "sandstone slime_block soul_sand soul_soil stone_bricks tnt").split(" ")) {
            blocks.register(id(name), new Block(true));
        }
        for (Block block : blocks.getValues()) {
            if (block != blocks.getValue(id("air"))) items.register(blocks.getKey(block), new BlockItem(block));
        }
        items.register(id("iron_nugget"), new Item());
        items.register(id("fire_charge"), new Item());

        ForgeRegistry<MobEffect> effects = (ForgeRegistry<MobEffect>) MOB_EFFECTS;
        // Only these sixteen effects are registered here, each with one fixed color instead of
        // vanilla's own colors.
        for (String name : "speed haste strength regeneration resistance fire_resistance invisibility absorption"
                .split(" ")) {
            effects.register(id(name), new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFFFFF));
        }
        for (String name : "slowness mining_fatigue nausea blindness weakness poison wither darkness".split(" ")) {
            effects.register(id(name), new MobEffect(MobEffectCategory.HARMFUL, 0x000000));
        }

        ForgeRegistry<ParticleType<?>> particles = (ForgeRegistry<ParticleType<?>>) PARTICLE_TYPES;
        // Only this subset of the vanilla particle types is registered here.
        for (String name : ("angry_villager bubble campfire_cosy_smoke cloud crit electric_spark enchant enchanted_hit "
                + "end_rod explosion explosion_emitter falling_honey flame glow happy_villager heart item_slime "
                + "large_smoke lava poof portal smoke snowflake sonic_boom soul soul_fire_flame splash "
                + "spore_blossom_air sweep_attack totem_of_undying witch").split(" ")) {
            particles.register(id(name), new SimpleParticleType());
        }
        // A type that takes options of its own (color and size) is no ParticleOptions by itself.
        particles.register(id("dust"), new ParticleType<>());
        try {
            // The vanilla entity types register themselves as their class is set up.
            Class.forName(EntityType.class.getName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <V> IForgeRegistry<V> make(String name) {
        return ForgeRegistry.of(ResourceKey.m_135788_(id(name)));
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation("minecraft", path);
    }
}
