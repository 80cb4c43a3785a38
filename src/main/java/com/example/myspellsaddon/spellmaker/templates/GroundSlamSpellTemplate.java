/*
 * Melee ground slam. It bursts particles at the caster's position, damages each entity
 * gatherInRadius finds within the slam radius, and lifts each one. Unlike the other two slam
 * templates, the radius is stored under the collisionThickness key, and the lift runs for every
 * target with no zero check.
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

/** AOE damage around the caster + upward knockback on each target. */
public class GroundSlamSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "ground_slam"; }
    @Override public TemplateCategory category() { return TemplateCategory.MELEE; }
    @Override public String displayName() { return "Ground Slam"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:explosion", "Slam Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("collisionThickness", 4.0f, "Slam Radius"),
                ParamDef.floatParam("damage", 9.0f, "Damage"),
                ParamDef.floatParam("knockupStrength", 0.7f, "Upward Knock Strength"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:explosion"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        // A true override result returns before the burst, damage and lift.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;
        Vec3 center = caster.m_20182_();
        // The radius is read from collisionThickness, the key that params() declares with the
        // "Slam Radius" label. The two must be renamed together, or the 4.0 fallback is used.
        float radius = params.getFloat("collisionThickness", 4.0f);
        float damage = params.getFloat("damage", 9.0f);
        float knockup = params.getFloat("knockupStrength", 0.7f);
        String school = params.getString("school", "irons_spellbooks:evocation");

        ParticleOptions particle = SpellMakerUtil.resolveParticle(params.getResourceLocation("particle", "minecraft:explosion"));
        // The burst sits 0.1 above the center. If the particle does not resolve, the visuals are
        // skipped but the damage and lift still run.
        if (particle != null) SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + 0.1, center.f_82481_, params, particle);

        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, radius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, params);
            // This runs even when knockup is 0. In that case a falling target's downward motion is
            // still cut to 0 (-0.3 becomes 0.0), while the default 0.7 turns -0.3 into 0.7.
            target.m_20334_(target.m_20184_().f_82479_,
                    Math.max(target.m_20184_().f_82480_, 0.0) + knockup,
                    target.m_20184_().f_82481_);
            target.f_19864_ = true;
        }
    }
}
