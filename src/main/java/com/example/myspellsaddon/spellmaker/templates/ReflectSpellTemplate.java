/*
 * Puts a reflection ward on the caster. After the bound-spell override check, cast reads the
 * reflect fraction and a duration of at least one tick. It hands both to ReflectTracker.apply and
 * then plays a particle burst one block above the caster's feet.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.ReflectTracker;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * A reflection ward on the caster: registers the caster with
 * {@link ReflectTracker} for {@code durationTicks} with the given reflect
 * fraction, and plays a particle burst.
 */
public class ReflectSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "reflect";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UTILITY;
    }

    @Override
    public String displayName() {
        return "Reflect";
    }

    @Override
    public List<ParamDef> params() {
        // Mutable copy so the particle-slot and spell-only parameters can be appended.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:enchant", "Particle"),
                ParamDef.floatParam("reflectPercent", 0.5F, "Reflect Percent (0-1)"),
                ParamDef.intParam("durationTicks", 100, "Duration (ticks)")));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:enchant"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }

        // Passed to the tracker as read; this method does not clamp it to the 0-1 range named in
        // its label.
        float reflectPercent = values.getFloat("reflectPercent", 0.5F);
        // Zero or negative durations become 1 tick.
        int durationTicks = Math.max(1, values.getInt("durationTicks", 100));
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:enchant"));

        // The ward is registered before the visuals, so it takes effect even when the particle
        // cannot be resolved.
        ReflectTracker.apply(caster, reflectPercent, durationTicks);

        // An unresolved particle id only skips the burst.
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, caster.m_20185_(), caster.m_20186_() + 1.0, caster.m_20189_(),
                    values, particle);
        }
    }
}
