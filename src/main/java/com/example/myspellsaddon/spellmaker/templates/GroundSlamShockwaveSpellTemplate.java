/*
 * Single-shot ground pound. One cast bursts particles at the caster's position, damages each
 * entity gatherInRadius finds within radius, and lifts each one. Its cast body matches the
 * hold-to-cast pulse template step for step, with only the fallbacks differing (radius 5, damage
 * 8, knock-up 0.6). Because of that, a behaviour change made in one is not picked up by the other.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** A blunt AOE ground pound: particle burst + damage + an upward velocity impulse placed on each
 *  caught target. */
public class GroundSlamShockwaveSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "ground_slam_shockwave"; }
    @Override public TemplateCategory category() { return TemplateCategory.INSTANT_CAST; }
    @Override public String displayName() { return "Ground Slam Shockwave"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:poof", "Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("radius", 5.0f, "Radius"),
                ParamDef.floatParam("damage", 8.0f, "Damage"),
                ParamDef.floatParam("knockUpStrength", 0.6f, "Vertical Knock-Up Strength"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:poof"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        // When the override reports true, this returns before any burst, damage or lift.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;
        float radius = params.getFloat("radius", 5.0f);
        float damage = params.getFloat("damage", 8.0f);
        float knockUp = params.getFloat("knockUpStrength", 0.6f);
        String school = params.getString("school", "irons_spellbooks:evocation");

        Vec3 center = caster.m_20182_();
        ParticleOptions particle = SpellMakerUtil.resolveParticle(params.getResourceLocation("particle", "minecraft:poof"));
        // The burst is placed 0.1 above the center. An unresolved particle skips the visuals but
        // not the damage.
        if (particle != null) SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + 0.1, center.f_82481_, params, particle);

        // The caster is passed to gatherInRadius, and each target is damaged before it is lifted.
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, radius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, params);
            // Exact zero skips the lift and both field writes, so the target's existing motion is
            // kept.
            if (knockUp != 0.0f) {
                // Downward motion is clamped to 0 before knockUp is added. With the default 0.6, a
                // target falling at -0.4 ends at 0.6 and one rising at 0.1 ends at 0.7; the other
                // two components carry over.
                target.m_20334_(target.m_20184_().f_82479_,
                        Math.max(target.m_20184_().f_82480_, 0.0) + knockUp,
                        target.m_20184_().f_82481_);
                target.f_19864_ = true;
                target.f_19789_ = 0.0f;
            }
        }
    }
}
