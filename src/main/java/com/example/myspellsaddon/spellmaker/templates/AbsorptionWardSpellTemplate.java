/*
 * Area utility spell that gives one configurable effect to every living entity inside a cube
 * around the caster. It sends a particle burst one block above the caster's position, then
 * resolves the effect and applies it to each entity the level query returns. Nothing excludes the
 * caster, so it buffs itself along with nearby allies and enemies.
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

public class AbsorptionWardSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "absorption_ward";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UTILITY;
    }

    @Override
    public String displayName() {
        return "Absorption Ward";
    }

    @Override
    public List<ParamDef> params() {
        // Built as an ArrayList so the shared particle-slot and spell-only parameter lists can be
        // appended.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:glow", "Particle"),
                ParamDef.floatParam("radius", 6.0f, "Radius"),
                ParamDef.mobEffectParam("effect", "minecraft:absorption", "Effect"),
                ParamDef.intParam("effectDurationTicks", 400, "Effect Duration (ticks)"),
                ParamDef.intParam("effectAmplifier", 0, "Effect Amplifier")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:glow"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // Radius is not clamped. Callers supply the value range that makes sense.
        float radius = values.getFloat("radius", 6.0f);
        MobEffect effect = SpellMakerUtil.resolveMobEffect(values.getResourceLocation("effect", "minecraft:absorption"));
        // Duration is raised to at least 1 tick and amplifier to at least 0. For example, -5 ticks
        // becomes 1.
        int effectDurationTicks = Math.max(1, values.getInt("effectDurationTicks", 400));
        int effectAmplifier = Math.max(0, values.getInt("effectAmplifier", 0));
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:glow"));

        double x = caster.m_20185_();
        double y = caster.m_20186_();
        double z = caster.m_20189_();

        // The burst is sent before the effect check, so particles still appear when the effect id
        // fails to resolve.
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, x, y + 1.0, z, values, particle);
        }

        // No area query runs when the effect can't be resolved.
        if (effect == null) return;

        // The area is an axis-aligned cube, not a sphere. With radius 6, its corners reach about
        // 10.4 blocks away, which is 6 times the square root of 3.
        AABB area = new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);
        // Only entities that pass m_6084_ are collected and given a fresh effect instance.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
            target.m_7292_(new MobEffectInstance(effect, effectDurationTicks, effectAmplifier, false, true));
        }
    }
}
