/*
 * Fires one block-visual fist from the caster's eye position along the look direction, and tracks
 * it on two paths. On an entity hit, the callback applies the punch damage; if the target then
 * passes the post-damage check, it is pushed along the cast direction, the fist is removed, and
 * impact() damages everything within the explosion radius of where the fist was. Meanwhile,
 * watchRange reruns every tick through DelayedTaskScheduler and removes the fist without any
 * explosion once it is range blocks from its start.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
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

/** Face-Puncher — fires a single fist projectile along the caster's look direction. On hitting an
 *  entity it deals damage and knockback; if the target survives, the fist stops and explodes at its
 *  current position. A fist that reaches max range is discarded. */
public class FacePuncherSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "face_puncher"; }
    @Override public TemplateCategory category() { return TemplateCategory.BORDERLANDS; }
    @Override public String displayName() { return "Face-Puncher"; }

    @Override public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
            ParamDef.itemParam("fistBlockVisual", "minecraft:iron_block", "Fist Block Visual"),
            ParamDef.particleParam("particle", "minecraft:cloud", "Fist Trail Particle"),
            ParamDef.particleParam("impactParticle", "minecraft:poof", "Impact Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
            ParamDef.floatParam("range", 20f, "Max Range"),
            ParamDef.floatParam("speed", 1.2f, "Fist Speed (blocks/tick)"),
            ParamDef.floatParam("damage", 9f, "Damage Per Punch"),
            ParamDef.floatParam("knockbackStrength", 1.6f, "Knockback Strength"),
            ParamDef.floatParam("explosionRadius", 2.5f, "Stop-Point Explosion Radius (if the target survives)"),
            ParamDef.floatParam("explosionDamage", 6f, "Stop-Point Explosion Damage"),
            ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
            ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
            ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:cloud"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        Vec3 origin = caster.m_146892_();
        Vec3 dir = caster.m_20154_();
        // Speed is floored at 0.05 blocks per tick, so a zero or negative setting still moves the
        // fist; range has no clamp.
        float speed = Math.max(0.05f, values.getFloat("speed", 1.2f));
        float range = values.getFloat("range", 20f);

        CraftedBlockBoltProjectile fist = new CraftedBlockBoltProjectile(level, caster);
        fist.configure(values, "fistBlockVisual", "minecraft:iron_block");
        // The projectile's own impact stats reuse the stop-point explosion damage, radius and
        // particle, not the per-punch damage.
        fist.setImpactStats(
            values.getFloat("explosionDamage", 6f),
            values.getFloat("explosionRadius", 2.5f),
            SpellMakerUtil.resolveParticle(values.getResourceLocation("impactParticle", "minecraft:poof"))
        );
        fist.m_20242_(true); // the fist flies straight
        fist.setTrailParticle(SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:cloud")));
        fist.setOnEntityHit((serverLevel, target) -> {
            String school = values.getString("school", "irons_spellbooks:nature");
            float damage = values.getFloat("damage", 9f);
            float knockback = values.getFloat("knockbackStrength", 1.6f);
            SpellMakerUtil.applyDamage(serverLevel, caster, caster, target, damage, school, values);
            if (target.m_6084_()) {
                // Knockback uses the look direction captured at cast plus a fixed 0.3 upward kick,
                // added to the target's current motion. With dir (0, 0, 1) and the default 1.6,
                // the motion gains (0, 0.3, 1.6); the vertical part of dir is dropped.
                Vec3 push = dir.m_82490_(knockback);
                target.m_20256_(target.m_20184_().m_82520_(push.f_82479_, 0.3, push.f_82481_));
                target.f_19864_ = true;
                // The target survived: detonate now, at the fist's current position.
                Vec3 point = fist.m_20182_();
                // The position is read before the fist is removed, so the explosion centres on the
                // contact point.
                fist.m_146870_();
                impact(serverLevel, caster, values, point);
            }
            return true;
        });
        fist.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        fist.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, speed, 0f);
        level.m_7967_(fist);
        // The watch starts on the cast tick itself and reschedules one tick at a time until it or
        // the hit callback removes the fist.
        watchRange(level, caster, fist, origin, range);
    }

    /** Discards the fist once it has traveled max range, without an explosion. */
    private void watchRange(ServerLevel level, LivingEntity caster, CraftedBlockBoltProjectile fist,
                            Vec3 origin, float range) {
        if (!caster.m_6084_() || fist.m_213877_()) return;
        // Straight-line distance from the launch point is checked once per tick. At the default
        // 1.2 blocks per tick and 20 blocks of range, the fist is discarded after about 17 ticks
        // (17 × 1.2 = 20.4).
        if (fist.m_20182_().m_82554_(origin) >= range) {
            fist.m_146870_();
            return;
        }
        DelayedTaskScheduler.schedule(() -> watchRange(level, caster, fist, origin, range), 1);
    }

    /**
     * Sends 12 particles with a small spread at the stop point, then applies the explosion damage
     * with the configured school to each entity gathered within explosionRadius of that point.
     */
    private void impact(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 point) {
        ParticleOptions impactParticle = SpellMakerUtil.resolveParticle(
            values.getResourceLocation("impactParticle", "minecraft:poof"));
        if (impactParticle != null) {
            level.m_8767_(impactParticle, point.f_82479_, point.f_82480_, point.f_82481_, 12, 0.3, 0.2, 0.3, 0.03);
        }
        float radius = values.getFloat("explosionRadius", 2.5f);
        float damage = values.getFloat("explosionDamage", 6f);
        String school = values.getString("school", "irons_spellbooks:nature");
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, point, radius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
        }
    }
}
