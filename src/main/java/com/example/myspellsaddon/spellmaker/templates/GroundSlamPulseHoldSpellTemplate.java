/*
 * Hold-to-cast ground pound. castType CONTINUOUS and the shared maxHoldTicks constant mark it for
 * repeated firing, and each call to cast is one pulse. A pulse bursts particles at the caster's
 * position, then damages each entity gatherInRadius returns and, unless knockUpStrength is exactly
 * 0, lifts it. Nothing carries over between pulses, so the per-pulse damage and lift add up over
 * however many pulses the hold produces.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Hold-to-cast ground pound: each cast deals AOE damage around the caster plus an upward knock. */
public class GroundSlamPulseHoldSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "ground_slam_pulse_hold"; }
    @Override public TemplateCategory category() { return TemplateCategory.HOLD_TO_CAST; }
    @Override public String displayName() { return "Ground Slam Pulse (Hold to Cast)"; }
    @Override public CastType castType() { return CastType.CONTINUOUS; }
    /**
     * The hold limit comes from GenericTemplateSpell, so it is changed there rather than here.
     */
    @Override public int maxHoldTicks() { return GenericTemplateSpell.HOLD_TO_CAST_MAX_TICKS; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:poof", "Slam Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("radius", 4.0f, "Slam Radius"),
                ParamDef.floatParam("damagePerPulse", 2.5f, "Damage Per Pulse (fired roughly every 10 ticks while held)"),
                ParamDef.floatParam("knockUpStrength", 0.4f, "Vertical Knock-Up Strength Per Pulse")));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:poof"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        // An override that reports true replaces this pulse entirely: no burst, no damage and no
        // lift.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;
        float radius = params.getFloat("radius", 4.0f);
        float damage = params.getFloat("damagePerPulse", 2.5f);
        float knockUp = params.getFloat("knockUpStrength", 0.4f);
        String school = params.getString("school", "irons_spellbooks:evocation");

        Vec3 center = caster.m_20182_();
        ParticleOptions particle = SpellMakerUtil.resolveParticle(params.getResourceLocation("particle", "minecraft:poof"));
        // The burst sits 0.1 above the center and also receives params. A particle that fails to
        // resolve skips only the visuals.
        if (particle != null) SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + 0.1, center.f_82481_, params, particle);

        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, radius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, params);
            // A knock-up of exactly 0 skips the whole block, so the target's motion and the two
            // fields set below are left untouched.
            if (knockUp != 0.0f) {
                // The new vertical component is the current one clamped at 0, plus knockUp. With
                // knockUp 0.4, a falling -0.5 becomes 0.4 and a rising 0.2 becomes 0.6. The other
                // two components are passed back unchanged.
                target.m_20334_(target.m_20184_().f_82479_,
                        Math.max(target.m_20184_().f_82480_, 0.0) + knockUp,
                        target.m_20184_().f_82481_);
                // Both fields are set only on targets that were lifted, and only after the new
                // motion is applied.
                target.f_19864_ = true;
                target.f_19789_ = 0.0f;
            }
        }
    }
}
