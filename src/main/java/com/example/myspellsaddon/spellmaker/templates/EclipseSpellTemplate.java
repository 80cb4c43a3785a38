/*
 * Defines the "eclipse" template, a one-shot spell with no scheduled work. cast finds the aim
 * point within aimRange, shows one particle burst above it and applies the blindness effect to
 * every living entity gathered within the radius. When alsoDarkness is set, it applies the
 * darkness effect as well, with the same duration.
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Eclipse — an area suppression spell. A particle burst marks the targeted
 * point, and every living entity inside the radius gets blindness and,
 * optionally (default on), darkness for a configurable duration.
 */
public class EclipseSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "eclipse"; }
    @Override public TemplateCategory category() { return TemplateCategory.UTILITY; }
    @Override public String displayName() { return "Eclipse"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
            ParamDef.particleParam("particle", "minecraft:large_smoke", "Shroud Particle"),
            ParamDef.floatParam("aimRange", 18f, "Aim Range"),
            ParamDef.floatParam("radius", 5f, "Effect Radius"),
            ParamDef.intParam("effectDurationTicks", 120, "Blindness / Darkness Duration (ticks)"),
            ParamDef.boolParam("alsoDarkness", true, "Also Apply Darkness (screen-dimming), Not Just Blindness")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:large_smoke"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // The centre comes from the caster's aim within aimRange, the same helper the echo bolt
        // uses.
        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("aimRange", 18f));
        float radius = values.getFloat("radius", 5f);
        // Clamped to at least 1 tick, so a zero or negative setting still applies the effects
        // briefly.
        int dur = Math.max(1, values.getInt("effectDurationTicks", 120));
        boolean darkness = values.getBoolean("alsoDarkness", true);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
            values.getResourceLocation("particle", "minecraft:large_smoke"));

        if (particle != null) {
            // The burst is raised by half the radius, e.g. 2.5 blocks above the centre with the
            // default radius 5, so it sits inside the affected area rather than at ground level.
            SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + radius * 0.5, center.f_82481_,
                values, particle);
        }
        // The caster is passed to the gather call, and the particle burst happens even when no
        // entity is in range.
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, radius, caster)) {
            // Both effects are built with amplifier 0 and the same boolean flags; only the effect
            // type differs between them.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, dur, 0, false, true));
            // Read once before the loop, so the flag applies the same way to every target of this
            // cast.
            if (darkness) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, dur, 0, false, true));
            }
        }
    }
}
