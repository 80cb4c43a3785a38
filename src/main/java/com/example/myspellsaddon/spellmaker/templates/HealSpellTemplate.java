/*
 * Heals and optionally buffs, in a single call, every entity that passes m_6084_ inside a box
 * around the caster. It reads its parameters and sends one particle burst above the caster. Each
 * target then gets healAmount through m_5634_, plus the chosen effect. The caster lies inside its
 * own box and is treated like any other target, with no split between allies and enemies.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * "Heal + optional buff": heals every living entity within a radius of the
 * caster (the caster included) and, if configured, applies a lingering
 * effect to each of them.
 */
public class HealSpellTemplate implements SpellMakerTemplate {
    public String id() {
        return "heal";
    }

    public TemplateCategory category() {
        return TemplateCategory.INSTANT_CAST;
    }

    public String displayName() {
        return "Heal";
    }

    public List<ParamDef> params() {
        List<ParamDef> defs = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:heart", "Particle"),
                ParamDef.floatParam("healAmount", 8.0F, "Heal Amount"),
                ParamDef.floatParam("radius", 5.0F, "Radius"),
                ParamDef.mobEffectParam("effect", "minecraft:regeneration", "Effect (optional)"),
                ParamDef.intParam("effectDurationTicks", 100, "Effect Duration (ticks)"),
                ParamDef.intParam("effectAmplifier", 0, "Effect Amplifier")
        ));
        defs.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:heart"));
        defs.addAll(SpellMakerUtil.spellOnlyParams());
        return defs;
    }

    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        // When the override takes the cast, nothing below runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;

        float healAmount = params.getFloat("healAmount", 8.0F);
        float radius = params.getFloat("radius", 5.0F);
        // A null effect skips the buff but still lets the heal run.
        MobEffect effect = SpellMakerUtil.resolveMobEffect(params.getResourceLocation("effect", "minecraft:regeneration"));
        int effectDurationTicks = Math.max(1, params.getInt("effectDurationTicks", 100));
        // Duration is floored at 1 tick and amplifier at 0, so negative settings still build a
        // valid effect instance.
        int effectAmplifier = Math.max(0, params.getInt("effectAmplifier", 0));

        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                params.getResourceLocation("particle", "minecraft:heart"));
        double x = caster.m_20185_();
        double y = caster.m_20186_();
        double z = caster.m_20189_();

        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, x, y + 1.0D, z, params, particle);
        }

        // This is an axis-aligned cube, not a sphere: radius 5 gives a 10-block box whose corners
        // reach about 8.7 blocks from the caster.
        AABB area = new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
            // A zero or negative healAmount skips healing, so the template can act as a pure buff.
            if (healAmount > 0) {
                target.m_5634_(healAmount);
            }
            if (effect != null) {
                // Each target gets its own instance, with ambient false and visible true.
                target.m_7292_(new MobEffectInstance(effect, effectDurationTicks, effectAmplifier, false, true));
            }
        }
    }
}
