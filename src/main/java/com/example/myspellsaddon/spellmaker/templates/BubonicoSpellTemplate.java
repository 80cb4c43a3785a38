/*
 * Casts one of two attacks, chosen by the altFireEnabled flag. The needle mode fires one
 * projectile per call and reschedules itself with the next shot index until the clamped needle
 * count is reached, giving a staggered burst. The orb mode launches a single arcing projectile. A
 * per-tick watcher forces it to detonate past its range or when the caster fails m_6084_(), and
 * its impact callback starts three independent per-tick zone chains that pulse damage and an
 * effect. All chains share the same ParamValues and re-read most settings on each step.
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
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The Bubonico — a nature disease spell with two modes:
 * <ul>
 *   <li><b>Primary — Viral Needle Burst:</b> fires a staggered burst of needles
 *       (one {@link CraftedBlockBoltProjectile} each, gravity off) that each apply a
 *       configurable poison to any entity they directly hit.</li>
 *   <li><b>Alt Fire — Bio-Orb Zone Matrix:</b> lobs a single orb on an upward arc that falls
 *       with gravity and, on impact, plants a line of 3 pulsing zones that deal damage and
 *       apply a configurable effect to everything inside.</li>
 * </ul>
 */
public class BubonicoSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "bubonico"; }

    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }

    @Override public String displayName() { return "The Bubonico"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                // --- Mode ---
                ParamDef.boolParam("altFireEnabled", false, "Alt Fire: Bio-Orb Zone Matrix Instead of the Needle Barrage"),

                // --- Shared look (each projectile family reads its own key) ---
                ParamDef.itemParam("needleBlockVisual", "minecraft:iron_nugget", "Needle Block Visual"),
                ParamDef.particleParam("needleParticle", "minecraft:crit", "Needle Trail Particle"),
                ParamDef.particleParam("burstParticle", "minecraft:crit", "Impact Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),

                // --- Needle Burst (Primary) ---
                ParamDef.intParam("needleCount", 6, "Needles Per Burst (capped at 12)"),
                ParamDef.intParam("needleIntervalTicks", 2, "Ticks Between Each Needle"),
                ParamDef.floatParam("needleSpeed", 3.0F, "Needle Speed (blocks/tick)"),
                ParamDef.floatParam("needleDamage", 2.5F, "Damage Per Needle"),
                ParamDef.mobEffectParam("needlePoisonEffect", "minecraft:poison", "Needle Poison Effect"),
                ParamDef.intParam("needlePoisonDurationTicks", 40, "Needle Poison Duration (ticks)"),

                // --- Bio-Orb (Alt Fire) ---
                ParamDef.itemParam("orbBlockVisual", "minecraft:slime_block", "Bio-Orb Block Visual"),
                ParamDef.particleParam("orbTrailParticle", "minecraft:witch", "Bio-Orb Trail Particle"),
                ParamDef.floatParam("orbSpeed", 0.9F, "Bio-Orb Launch Speed (blocks/tick)"),
                ParamDef.floatParam("orbArcAngleDegrees", 45.0F, "Bio-Orb Launch Angle Above Horizontal"),
                ParamDef.floatParam("orbGravity", 0.04F, "Bio-Orb Arc Gravity"),
                ParamDef.floatParam("orbRange", 30.0F, "Bio-Orb Max Range Before It Lands in Open Air Anyway"),

                // --- Zone Matrix ---
                ParamDef.itemParam("zoneBlockVisual", "minecraft:slime_block", "Viral Zone Ground Visual (cosmetic prop)"),
                ParamDef.floatParam("zoneSpacing", 3.0F, "Distance Between Each of the 3 Zones"),
                ParamDef.floatParam("zoneRadius", 2.5F, "Radius of Each Zone"),
                ParamDef.intParam("zoneDurationTicks", 100, "How Long Each Zone Keeps Pulsing"),
                ParamDef.intParam("zonePulseIntervalTicks", 15, "Ticks Between Each Zone Pulse"),
                ParamDef.floatParam("zoneDamagePerPulse", 3.0F, "Damage Per Zone Pulse"),
                ParamDef.mobEffectParam("conditionEffect", "minecraft:poison", "Conditioning Toxin Effect"),
                ParamDef.intParam("conditionAmplifier", 1, "Conditioning Toxin Amplifier"),
                ParamDef.intParam("conditionDurationTicks", 60, "Conditioning Toxin Duration Per Pulse (ticks)"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // altFireEnabled defaults to false, so the needle burst is the default mode.
        if (values.getBoolean("altFireEnabled", false)) {
            fireBioOrb(level, caster, values);
        } else {
            // Starting at shot 0 fires the first needle immediately; later needles come from the
            // scheduled self-calls.
            fireNeedleBurst(level, caster, values, 0);
        }
    }

    private static final int MAX_NEEDLE_COUNT = 12;

    // --- Primary: Viral Needle Burst ---

    private void fireNeedleBurst(ServerLevel level, LivingEntity caster, ParamValues values, int shotIndex) {
        // Re-read on every shot and clamped to 1..12, so a count of 20 fires 12 needles and 0
        // still fires one.
        int needleCount = Math.min(MAX_NEEDLE_COUNT, Math.max(1, values.getInt("needleCount", 6)));
        // The burst stops early if caster.m_6084_() turns false between shots.
        if (!caster.m_6084_() || shotIndex >= needleCount) return;

        Vec3 lookDir = caster.m_20154_();
        // Needles start half a unit ahead of m_146892_ along the look vector and fly along that
        // same vector.
        Vec3 spawnPos = caster.m_146892_().m_82549_(lookDir.m_82490_(0.5));
        // Speed is floored at 0.05 so a zero or negative setting cannot stall the needle.
        float speed = Math.max(0.05F, values.getFloat("needleSpeed", 3.0F));
        String school = values.getString("school", "irons_spellbooks:nature");

        CraftedBlockBoltProjectile needle = new CraftedBlockBoltProjectile(level, caster);
        needle.configure(values, "needleBlockVisual", "minecraft:iron_nugget");
        needle.setImpactStats(values.getFloat("needleDamage", 2.5F), 0.3F,
                SpellMakerUtil.resolveParticle(values.getResourceLocation("burstParticle", "minecraft:crit")));
        needle.m_20242_(true);
        needle.setTrailParticle(SpellMakerUtil.resolveParticle(values.getResourceLocation("needleParticle", "minecraft:crit")));
        // The effect is resolved at hit time; if it resolves to null the hit applies no effect,
        // otherwise it uses amplifier 0 and the unclamped duration setting.
        needle.setOnDirectHit((hitLevel, target) -> {
            MobEffect poison = SpellMakerUtil.resolveMobEffect(values.getResourceLocation("needlePoisonEffect", "minecraft:poison"));
            if (poison != null) {
                target.m_7292_(new MobEffectInstance(poison, values.getInt("needlePoisonDurationTicks", 40), 0, false, true));
            }
        });
        needle.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        needle.m_6686_(lookDir.f_82479_, lookDir.f_82480_, lookDir.f_82481_, speed, 0F);
        level.m_7967_(needle);

        int interval = Math.max(1, values.getInt("needleIntervalTicks", 2));
        // Example: 6 needles with interval 2 fire at ticks 0, 2, 4, 6, 8 and 10 after the cast.
        DelayedTaskScheduler.schedule(() -> fireNeedleBurst(level, caster, values, shotIndex + 1), interval);
    }

    // --- Alt Fire: Bio-Orb that lands as a 3-zone pulsing matrix ---

    private void fireBioOrb(ServerLevel level, LivingEntity caster, ParamValues values) {
        Vec3 lookDir = caster.m_20154_();
        Vec3 horizontal = new Vec3(lookDir.f_82479_, 0, lookDir.f_82481_);
        // A near-vertical look falls back to a (0, 0, 1) heading so the arc and zone line still
        // have a direction.
        horizontal = horizontal.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : horizontal.m_82541_();
        Vec3 spawnPos = caster.m_146892_().m_82549_(lookDir.m_82490_(0.5));

        // Perpendicular to the horizontal heading; it is captured now, so the zone line follows
        // the caster's facing at launch rather than at impact.
        Vec3 right = new Vec3(-horizontal.f_82481_, 0, horizontal.f_82479_);

        // Launch on an upward arc at the configured angle above horizontal.
        double arcRadians = Math.toRadians(values.getFloat("orbArcAngleDegrees", 45.0F));
        // The horizontal heading is scaled by the cosine and given an upward part equal to the
        // sine; at 45 degrees both parts are equal before the result is rescaled to unit length.
        Vec3 launchDir = horizontal.m_82490_(Math.cos(arcRadians))
                .m_82520_(0, Math.sin(arcRadians), 0).m_82541_();
        float speed = Math.max(0.05F, values.getFloat("orbSpeed", 0.9F));
        // Gravity is floored at 0 so the orb never accelerates upward, while range is taken as
        // given.
        float gravity = Math.max(0.0F, values.getFloat("orbGravity", 0.04F));
        float range = values.getFloat("orbRange", 30.0F);

        CraftedBlockBoltProjectile orb = new CraftedBlockBoltProjectile(level, caster);
        orb.configure(values, "orbBlockVisual", "minecraft:slime_block");
        orb.setImpactStats(0.0F, 0.0F, null); // damage/effect come from the zone matrix itself
        orb.setGravity(gravity);
        orb.setTrailParticle(SpellMakerUtil.resolveParticle(values.getResourceLocation("orbTrailParticle", "minecraft:witch")));
        // The impact point and the launch-time sideways vector are what spawnZoneMatrix lays the
        // three zones around.
        orb.setOnImpact(impactPoint -> spawnZoneMatrix(level, caster, values, impactPoint, right));

        orb.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        orb.m_6686_(launchDir.f_82479_, launchDir.f_82480_, launchDir.f_82481_, speed, 0F);
        level.m_7967_(orb);

        // Detonate in place once the orb travels past its range or the caster dies.
        watchOrbRange(level, caster, orb, spawnPos, range);
    }

    private void watchOrbRange(ServerLevel level, LivingEntity caster, CraftedBlockBoltProjectile orb, Vec3 origin, float range) {
        // Stops the watch once m_213877_() reports the orb gone, so a landed orb is not detonated
        // a second time.
        if (orb.m_213877_()) return; // orb is already gone
        // Distance is measured from the spawn point, not from the caster, and is checked once per
        // tick.
        if (!caster.m_6084_() || orb.m_20182_().m_82554_(origin) >= range) {
            orb.detonateNow(level);
            return;
        }
        DelayedTaskScheduler.schedule(() -> watchOrbRange(level, caster, orb, origin, range), 1);
    }

    private void spawnZoneMatrix(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 impactPoint, Vec3 right) {
        float spacing = values.getFloat("zoneSpacing", 3.0F);
        int zoneDurationTicks = Math.max(1, values.getInt("zoneDurationTicks", 100));
        int pulseInterval = Math.max(1, values.getInt("zonePulseIntervalTicks", 15));

        // Offsets of -1, 0 and 1 times the spacing give three centres on a line through the impact
        // point; spacing 3 spreads them 6 blocks end to end.
        for (int i = -1; i <= 1; i++) {
            Vec3 zoneCenter = impactPoint.m_82549_(right.m_82490_(i * spacing));
            // Each zone gets its own tick chain from elapsed 0, so all three pulse on the same
            // ticks.
            zoneTick(level, caster, values, zoneCenter, 0, pulseInterval, zoneDurationTicks);
        }
    }

    private void zoneTick(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 zoneCenter, int elapsed, int pulseInterval, int zoneDurationTicks) {
        // Every zone ends early once caster.m_6084_() is false, even if its duration has not run
        // out.
        if (!caster.m_6084_() || elapsed >= zoneDurationTicks) return;

        // Example: interval 15 with duration 100 pulses at elapsed 0, 15, 30, 45, 60, 75 and 90,
        // which is seven pulses.
        if (elapsed % pulseInterval == 0) {
            pulseZone(level, caster, values, zoneCenter);
        }

        DelayedTaskScheduler.schedule(() -> zoneTick(level, caster, values, zoneCenter, elapsed + 1, pulseInterval, zoneDurationTicks), 1);
    }

    private void pulseZone(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 zoneCenter) {
        float radius = values.getFloat("zoneRadius", 2.5F);
        float damage = values.getFloat("zoneDamagePerPulse", 3.0F);
        String school = values.getString("school", "irons_spellbooks:nature");

        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("orbTrailParticle", "minecraft:witch"));
        // The orb's trail particle is reused for the zone cloud; the spread of radius times 0.4
        // gives 1.0 on both horizontal axes at the default radius of 2.5.
        if (particle != null) level.m_8767_(particle, zoneCenter.f_82479_, zoneCenter.f_82480_ + 0.2, zoneCenter.f_82481_, 14, radius * 0.4, 0.2, radius * 0.4, 0.02);

        MobEffect conditionEffect = SpellMakerUtil.resolveMobEffect(values.getResourceLocation("conditionEffect", "minecraft:poison"));
        // Amplifier is floored at 0 and duration at 1, so negative settings cannot produce an
        // invalid effect instance.
        int conditionAmplifier = Math.max(0, values.getInt("conditionAmplifier", 1));
        int conditionDurationTicks = Math.max(1, values.getInt("conditionDurationTicks", 60));

        // Every pulse damages and re-applies the effect to each entity gatherInRadius returns for
        // this centre, so a target standing where two zones overlap is hit by both.
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, zoneCenter, radius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            if (conditionEffect != null) {
                target.m_7292_(new MobEffectInstance(conditionEffect, conditionDurationTicks, conditionAmplifier, false, true));
            }
        }
    }
}
