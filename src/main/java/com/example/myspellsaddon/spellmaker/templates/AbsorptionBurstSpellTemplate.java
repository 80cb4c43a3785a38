/*
 * Instant self-cast that applies a fixed effect, an optional secondary effect and a particle burst
 * to the caster. A bound-spell override, when present, replaces the whole cast. Amplifier and
 * duration values are clamped before each effect instance is built. The particles are centred
 * halfway up m_20206_ above the caster's m_20186_ coordinate.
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
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public class AbsorptionBurstSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "absorption_burst";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.INSTANT_CAST;
    }

    @Override
    public String displayName() {
        return "Absorption Burst";
    }

    @Override
    public List<ParamDef> params() {
        // The list is mutable (built with ArrayList) so the shared particle-slot definitions can
        // be appended after the template's own parameters.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:totem_of_undying", "Particle"),
                ParamDef.intParam("absorptionAmplifier", 1, "Absorption Amplifier (0 = 1 shield heart)"),
                ParamDef.intParam("absorptionDurationTicks", 200, "Absorption Duration (ticks)"),
                ParamDef.mobEffectParam("secondaryEffect", "minecraft:resistance", "Secondary Effect (optional)"),
                ParamDef.intParam("secondaryDurationTicks", 100, "Secondary Effect Duration (ticks)"),
                ParamDef.intParam("secondaryAmplifier", 0, "Secondary Effect Amplifier")
        ));
        // Adds one extra particle slot that defaults to the same particle as the main burst.
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:totem_of_undying"));
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // If the override handles the cast, no effects or particles from this template are
        // applied.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // A negative amplifier is raised to 0, and a duration below 1 tick is raised to 1, so the
        // effect always lasts at least one tick.
        int absorptionAmplifier = Math.max(0, values.getInt("absorptionAmplifier", 1));
        int absorptionDurationTicks = Math.max(1, values.getInt("absorptionDurationTicks", 200));
        // The last two flags of the effect instance are false and true, the same pair used for the
        // secondary effect below.
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19617_, absorptionDurationTicks, absorptionAmplifier, false, true));

        // A secondary effect id that does not resolve yields null, and the spell then gives only
        // the main effect instead of failing.
        MobEffect secondary = SpellMakerUtil.resolveMobEffect(values.getResourceLocation("secondaryEffect", "minecraft:resistance"));
        if (secondary != null) {
            // The same clamps as the main effect: duration at least 1 tick, amplifier at least 0.
            int secondaryDurationTicks = Math.max(1, values.getInt("secondaryDurationTicks", 100));
            int secondaryAmplifier = Math.max(0, values.getInt("secondaryAmplifier", 0));
            caster.m_7292_(new MobEffectInstance(secondary, secondaryDurationTicks, secondaryAmplifier, false, true));
        }

        // An unresolved particle id just skips the burst. The effects above are already applied by
        // then.
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:totem_of_undying"));
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(
                    level,
                    caster.m_20185_(),
                    caster.m_20186_() + caster.m_20206_() * 0.5,
                    caster.m_20189_(),
                    values,
                    particle
            );
        }
    }
}
