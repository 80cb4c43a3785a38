/*
 * Runs a single pulse of a hold-to-cast drain beam. It traces a line along the look direction from
 * just in front of the caster's eyes, takes the first entity the line gathering returns, damages
 * it and debuffs it, and buffs the caster. castType and maxHoldTicks mark the spell as continuous
 * with the shared hold limit, and each pulse recomputes the beam from the caster's current look.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;
import com.example.myspellsaddon.spells.GenericTemplateSpell;

import io.redspace.ironsspellbooks.api.spells.CastType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * "Mana Siphon" (HOLD_TO_CAST).
 *
 * <p>Fires a straight-line drain beam. Each pulse, the first entity
 * gathered along the beam is damaged and given a configurable debuff,
 * and the caster is granted a configurable buff.
 */
public class ManaSiphonHoldSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "mana_siphon_hold";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.HOLD_TO_CAST;
    }

    @Override
    public String displayName() {
        return "Mana Siphon (Hold to Cast)";
    }

    @Override
    public CastType castType() {
        return CastType.CONTINUOUS;
    }

    @Override
    public int maxHoldTicks() {
        return GenericTemplateSpell.HOLD_TO_CAST_MAX_TICKS;
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("beamParticle", "minecraft:witch", "Beam Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:eldritch", "School"),
                ParamDef.floatParam("range", 10.0f, "Beam Range"),
                ParamDef.floatParam("thickness", 0.5f, "Beam Collision Thickness"),
                ParamDef.floatParam("spawnOffset", 0.6f, "Blocks Ahead of the Caster's Eyes the Beam Starts"),
                ParamDef.floatParam("damagePerPulse", 1.0f, "Damage Per Pulse (fired roughly every 10 ticks while held)"),
                ParamDef.mobEffectParam("siphonEffect", "minecraft:weakness", "Effect Applied to the Drained Target"),
                ParamDef.intParam("siphonAmplifier", 0, "Siphoned Debuff Amplifier"),
                ParamDef.mobEffectParam("casterBuff", "minecraft:regeneration", "Effect Granted to the Caster"),
                ParamDef.intParam("casterBuffAmplifier", 0, "Caster Buff Amplifier"),
                ParamDef.intParam("effectDurationTicks", 40, "Effect Duration Per Pulse (ticks)")));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // A bound spell override consumes the whole pulse.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }

        Vec3 look = caster.m_20154_();
        float spawnOffset = values.getFloat("spawnOffset", 0.6f);
        // The beam starts spawnOffset along the look vector from the eye position and runs range
        // further, so with the defaults it ends 10.6 blocks from the eyes.
        Vec3 from = caster.m_146892_().m_82549_(look.m_82490_(spawnOffset));
        float range = values.getFloat("range", 10.0f);
        Vec3 to = from.m_82549_(look.m_82490_(range));

        float thickness = Math.max(0.1f, values.getFloat("thickness", 0.5f));
        String school = values.getString("school", "irons_spellbooks:eldritch");
        float damage = values.getFloat("damagePerPulse", 1.0f);
        // Clamped to at least one tick, and shared by the target's debuff and the caster's buff.
        int durationTicks = Math.max(1, values.getInt("effectDurationTicks", 40));

        List<LivingEntity> onLine = SpellMakerUtil.gatherAlongLine(level, from, to, caster, thickness);
        // With nothing on the line the pulse does nothing at all: no particles, no damage and no
        // caster buff.
        if (onLine.isEmpty()) {
            return;
        }

        // Only the element at index 0 of the gathered list is affected, and any other entities on
        // the line are ignored.
        LivingEntity target = onLine.get(0);
        ParticleOptions beamParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("beamParticle", "minecraft:witch"));
        if (beamParticle != null) {
            // Eight particles are drawn from the beam start to the target's mid-height, not along
            // the beam's full length.
            SpellMakerUtil.spawnParticleLine(level, beamParticle, from,
                    target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0), 8);
        }

        SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);

        MobEffect siphonEffect = SpellMakerUtil.resolveMobEffect(
                values.getResourceLocation("siphonEffect", "minecraft:weakness"));
        if (siphonEffect != null) {
            // Negative amplifiers are raised to 0, the lowest effect level. The effect is
            // non-ambient and shows visible particles.
            int amplifier = Math.max(0, values.getInt("siphonAmplifier", 0));
            target.m_7292_(new MobEffectInstance(siphonEffect, durationTicks, amplifier, false, true));
        }

        // The caster buff is granted only on pulses that found a target, and it uses the same
        // duration and flags as the debuff.
        MobEffect casterBuff = SpellMakerUtil.resolveMobEffect(
                values.getResourceLocation("casterBuff", "minecraft:regeneration"));
        if (casterBuff != null) {
            int casterAmplifier = Math.max(0, values.getInt("casterBuffAmplifier", 0));
            caster.m_7292_(new MobEffectInstance(casterBuff, durationTicks, casterAmplifier, false, true));
        }
    }
}
