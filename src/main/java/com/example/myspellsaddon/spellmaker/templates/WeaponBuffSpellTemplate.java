/*
 * Applies one or two status effects to the caster and marks the cast with a particle burst. cast
 * resolves and applies the primary effect, then the secondary only when secondaryEnabled is set,
 * and sends the burst last, one block above the caster's m_20186_ height.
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

public class WeaponBuffSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() { return "weapon_buff"; }

    @Override
    public TemplateCategory category() { return TemplateCategory.INSTANT_CAST; }

    @Override
    public String displayName() { return "Weapon Buff"; }

    @Override
    public List<ParamDef> params() {
        // Mutable copy, so one particle slot and the spell-only parameters can be appended.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:enchant", "Particle"),
                ParamDef.mobEffectParam("primaryEffect", "minecraft:strength", "Primary Effect"),
                ParamDef.intParam("primaryDurationTicks", 600, "Primary Duration (ticks)"),
                ParamDef.intParam("primaryAmplifier", 0, "Primary Amplifier"),
                ParamDef.boolParam("secondaryEnabled", false, "Secondary Effect Enabled"),
                ParamDef.mobEffectParam("secondaryEffect", "minecraft:haste", "Secondary Effect"),
                ParamDef.intParam("secondaryDurationTicks", 600, "Secondary Duration (ticks)"),
                ParamDef.intParam("secondaryAmplifier", 0, "Secondary Amplifier")));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:enchant"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When a bound spell override handles the cast, no effects or particles are applied.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:enchant"));

        MobEffect primary = SpellMakerUtil.resolveMobEffect(
                values.getResourceLocation("primaryEffect", "minecraft:strength"));
        // An effect id that does not resolve is skipped without error, and the cast goes on to the
        // secondary effect and the particles.
        if (primary != null) {
            // Duration is floored at 1 tick and amplifier at 0, so 0 ticks becomes 1 and an
            // amplifier of -2 becomes 0.
            int duration = Math.max(1, values.getInt("primaryDurationTicks", 600));
            int amplifier = Math.max(0, values.getInt("primaryAmplifier", 0));
            caster.m_7292_(new MobEffectInstance(primary, duration, amplifier, false, true));
        }

        // The secondary id is resolved only while the flag is on; otherwise it is never looked up.
        if (values.getBoolean("secondaryEnabled", false)) {
            MobEffect secondary = SpellMakerUtil.resolveMobEffect(
                    values.getResourceLocation("secondaryEffect", "minecraft:haste"));
            if (secondary != null) {
                int duration = Math.max(1, values.getInt("secondaryDurationTicks", 600));
                int amplifier = Math.max(0, values.getInt("secondaryAmplifier", 0));
                caster.m_7292_(new MobEffectInstance(secondary, duration, amplifier, false, true));
            }
        }

        // The particle was resolved at the start but is sent after the effects; a particle that
        // does not resolve skips the burst and leaves the effects in place.
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, caster.m_20185_(), caster.m_20186_() + 1.0, caster.m_20189_(), values, particle);
        }
    }
}
