/*
 * Puts the mod's content into Forge registries: a frozen effect, two projectile entity types and
 * the spells built from the spell maker templates. The static block runs while the class
 * initialises, before the constructor, so every template spell is queued in SPELLS before the
 * constructor hands the three DeferredRegisters to the mod event bus. The registries then create
 * their entries when that bus fires registration, which is why FROZEN, CRAFTED_STRIKE_CARRIER and
 * CRAFTED_BLOCK_BOLT are RegistryObjects read with get() later, as the projectile constructors do.
 */
package com.example.myspellsaddon;

import com.example.myspellsaddon.effect.FrozenMobEffect;
import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;
import com.example.myspellsaddon.entity.CraftedStrikeCarrierProjectile;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.example.myspellsaddon.spells.GenericTemplateSpell;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's start: one spell per template and one hold-to-cast variant of each, the mod's entity types and effects.
 */
@Mod(MySpellsAddon.MODID)
public class MySpellsAddon {
    public static final String MODID = "myspellsaddon";

    public static final DeferredRegister<AbstractSpell> SPELLS = DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, MODID);
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MODID);

    public static final RegistryObject<MobEffect> FROZEN = EFFECTS.register("frozen", FrozenMobEffect::new);

    /**
     * The builder runs only when the entity registry fires; both projectile types share a 0.5 by
     * 0.5 size and the MISC category.
     */
    public static final RegistryObject<EntityType<CraftedStrikeCarrierProjectile>> CRAFTED_STRIKE_CARRIER = ENTITIES.register(
            "crafted_strike_carrier", () -> EntityType.Builder.<CraftedStrikeCarrierProjectile>m_20704_(
                    CraftedStrikeCarrierProjectile::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_("crafted_strike_carrier"));

    public static final RegistryObject<EntityType<CraftedBlockBoltProjectile>> CRAFTED_BLOCK_BOLT = ENTITIES.register(
            "crafted_block_bolt", () -> EntityType.Builder.<CraftedBlockBoltProjectile>m_20704_(
                    CraftedBlockBoltProjectile::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_("crafted_block_bolt"));

    static {
        // Each template yields two spells: one from the one-argument constructor and one from
        // (template, null, 0, true). Both are registered by their own ID path, so the two IDs of a
        // template need to differ, as do the IDs across templates.
        for (SpellMakerTemplate template : SpellMakerTemplates.all()) {
            register(new GenericTemplateSpell(template));
            register(new GenericTemplateSpell(template, null, 0, true));
        }
    }

    // Each spell is registered under the path of its own ID.
    private static void register(GenericTemplateSpell spell) {
        // The supplier hands back the instance built here, so the registry holds the object the
        // static block constructed.
        SPELLS.register(spell.getSpellResource().m_135815_(), () -> spell);
    }

    public MySpellsAddon() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // These three calls must happen while the mod is being constructed; entries queued in the
        // DeferredRegisters after this point never reach the bus.
        SPELLS.register(modEventBus);
        ENTITIES.register(modEventBus);
        EFFECTS.register(modEventBus);
    }
}
