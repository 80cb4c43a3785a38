/*
 * Casts a straight piercing beam and a separate block trace that share one start point and one
 * direction. params() declares the editable values, and cast() reads them back by the same keys
 * with matching fallbacks, so a key renamed in only one place quietly falls back to its default.
 * cast() first lets tryBoundSpellOverride take over. Otherwise it draws the beam and damages
 * whatever gatherAlongLine returns. It then traces blocks out to groundImpactRange, and on any
 * result other than MISS it bursts particles and damage at the hit point. A target on the beam
 * that also stands near the impact point has applyDamage run on it twice.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Particle beam along the caster's look direction that damages every entity on the path, then a
 *  block ray-cast: if a block is hit within groundImpactRange, a secondary AOE burst is applied at
 *  that point. */
public class GradientLanceSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "gradient_lance"; }
    @Override public String displayName() { return "Gradient Lance"; }

    @Override
    public List<ParamDef> params() {
        // The fixed entries are copied into an ArrayList because List.of is immutable and the
        // shared particle-slot and spell-only entries are appended after them. This order is the
        // order handed back to callers.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:crit", "Beam Particle"),
                ParamDef.particleParam("impactParticle", "minecraft:poof", "Ground Impact Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("range", 26.0f, "Range"),
                ParamDef.floatParam("collisionThickness", 0.6f, "Beam Collision Thickness"),
                ParamDef.floatParam("damage", 7.0f, "Pierce Damage Along the Path"),
                ParamDef.floatParam("groundImpactRange", 26.0f, "Max Range at Which a Ground Hit Still Counts"),
                ParamDef.floatParam("impactRadius", 3.5f, "Ground Impact Radius"),
                ParamDef.floatParam("impactDamage", 8.0f, "Ground Impact Bonus Damage"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:crit"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        // When the override reports true, nothing below runs: no beam, no pierce damage and no
        // ground burst.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;
        float range = params.getFloat("range", 26.0f);
        // Thickness is floored at 0.05 so that a zero or negative setting still leaves a usable
        // collision width. For example, 0.0 becomes 0.05, while the default 0.6 passes through
        // unchanged.
        float thickness = Math.max(0.05f, params.getFloat("collisionThickness", 0.6f));
        float damage = params.getFloat("damage", 7.0f);
        String school = params.getString("school", "irons_spellbooks:evocation");
        ParticleOptions beamParticle = SpellMakerUtil.resolveParticle(params.getResourceLocation("particle", "minecraft:crit"));

        Vec3 start = caster.m_146892_();
        Vec3 direction = caster.m_20154_();
        // end is the beam's far point, with range (default 26.0) as the factor applied to
        // direction. The same start and direction are reused for the ground trace below.
        Vec3 end = start.m_82549_(direction.m_82490_(range));

        // A particle that fails to resolve only skips the drawing; the pierce damage below still
        // runs.
        if (beamParticle != null) {
            SpellMakerUtil.spawnParticleLine(level, beamParticle, start, end, 12);
        }

        // Pierce: damage every living entity along the beam line.
        List<LivingEntity> onLine = SpellMakerUtil.gatherAlongLine(level, start, end, caster, thickness);
        for (LivingEntity target : onLine) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, params);
        }

        // Ground ray-cast: if a block is hit within groundImpactRange, run the secondary
        // burst-AOE from that point.
        float groundImpactRange = params.getFloat("groundImpactRange", 26.0f);
        // groundImpactRange is independent of range, so the ground trace can stop short of the
        // beam or reach past it. With range 26 and groundImpactRange 10, a block 15 out yields no
        // burst even though the beam line reaches it.
        Vec3 groundTarget = start.m_82549_(direction.m_82490_(groundImpactRange));
        // COLLIDER with Fluid.NONE means water and lava do not stop the trace. The caster is
        // passed as the context entity.
        ClipContext groundCtx = new ClipContext(start, groundTarget, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster);
        HitResult groundHit = level.m_45547_(groundCtx);
        if (groundHit.m_6662_() != HitResult.Type.MISS) {
            Vec3 impactPoint = groundHit.m_82450_();
            float impactRadius = params.getFloat("impactRadius", 3.5f);
            float impactDamage = params.getFloat("impactDamage", 8.0f);

            ParticleOptions impactParticle = SpellMakerUtil.resolveParticle(
                    params.getResourceLocation("impactParticle", "minecraft:poof"));
            if (impactParticle != null) {
                // The first and third values after the count of 16 scale with impactRadius (3.5 *
                // 0.3 = 1.05 by default), while the middle one stays at 0.3.
                level.m_8767_(impactParticle, impactPoint.f_82479_, impactPoint.f_82480_, impactPoint.f_82481_, 16,
                        impactRadius * 0.3, 0.3, impactRadius * 0.3, 0.03);
            }
            // The caster is passed here as it is to gatherAlongLine, and the burst uses the same
            // school as the beam.
            List<LivingEntity> impactVictims = SpellMakerUtil.gatherInRadius(level, impactPoint, impactRadius, caster);
            for (LivingEntity target : impactVictims) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, impactDamage, school, params);
            }
        }
    }
}
