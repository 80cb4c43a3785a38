/*
 * Launches a capped number of butterfly projectiles from just ahead of the caster's eyes, each
 * given a random sideways turn from the look direction. Each one is then driven by its own chain
 * of flutterTick calls, one per tick through DelayedTaskScheduler. Each call blends the previous
 * heading with random jitter, adds a pull toward the nearest living entity found by
 * findNearestLiving, and sets the projectile's motion to that heading times the speed. A chain
 * ends when the projectile reports m_213877_(). It also ends when time runs out or
 * caster.m_6084_() fails, and in that case the butterfly is removed.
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

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Butterfly Flutter Swarm — releases a swarm of butterflies. Each butterfly is a
 * {@link CraftedBlockBoltProjectile} (block visual, trail particle, fixed impact damage),
 * but instead of travelling straight it re-aims itself every server tick, wandering with
 * random jitter and bending toward the nearest enemy within the seek radius.
 */
public class ButterflyFlutterSwarmSpellTemplate implements SpellMakerTemplate {

    /**
     * Hard ceilings applied to the butterflyCount and maxFlightTicks settings, whatever value is
     * configured.
     */
    private static final int MAX_BUTTERFLY_COUNT = 10;
    private static final int MAX_FLIGHT_TICKS = 150;

    @Override public String id() { return "butterfly_flutter_swarm"; }

    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }

    @Override public String displayName() { return "Butterfly Flutter Swarm"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("butterflyBlockVisual", "minecraft:pink_wool", "Butterfly Block Visual"),
                ParamDef.particleParam("trailParticle", "minecraft:end_rod", "Trail Particle"),
                ParamDef.particleParam("burstParticle", "minecraft:crit", "Impact Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.intParam("butterflyCount", 5, "Butterflies Spawned (capped at 10)"),
                ParamDef.floatParam("seekRadius", 12.0F, "Radius Each Butterfly Weakly Pulls Toward the Nearest Enemy Within"),
                ParamDef.floatParam("flutterSpeed", 0.5F, "Flight Speed (blocks/tick)"),
                ParamDef.floatParam("wanderStrength", 0.5F, "How Much Random Jitter vs. Steady Heading Each Tick (0 = straight line, 1 = fully random)"),
                ParamDef.floatParam("pullStrength", 0.15F, "How Strongly the Nearest Enemy Bends the Wander (0 = ignores enemies entirely)"),
                ParamDef.intParam("maxFlightTicks", 80, "Max Ticks Before a Butterfly Fizzles (capped at 150)"),
                ParamDef.floatParam("damage", 3.0F, "Damage Per Butterfly"),
                ParamDef.floatParam("impactRadius", 0.6F, "Per-Butterfly Impact Radius"),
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

        Vec3 forward = caster.m_20154_();
        Vec3 spawnPos = caster.m_146892_().m_82549_(forward.m_82490_(0.5));
        // Count is clamped to 1..10 and flight time to 1..150, so 25 butterflies becomes 10 and a
        // flight time of 0 becomes 1.
        int butterflyCount = Math.min(MAX_BUTTERFLY_COUNT, Math.max(1, values.getInt("butterflyCount", 5)));
        int maxFlightTicks = Math.min(MAX_FLIGHT_TICKS, Math.max(1, values.getInt("maxFlightTicks", 80)));

        for (int i = 0; i < butterflyCount; i++) {
            // Random horizontal spread for the initial direction only; each butterfly
            // steers itself from here on.
            double spreadAngle = (level.f_46441_.m_188501_() - 0.5) * Math.PI * 0.6;
            Vec3 initialDir = rotateAroundY(forward, spreadAngle);

            CraftedBlockBoltProjectile butterfly = new CraftedBlockBoltProjectile(level, caster);
            butterfly.configure(values, "butterflyBlockVisual", "minecraft:pink_wool");
            butterfly.setImpactStats(values.getFloat("damage", 3.0F), values.getFloat("impactRadius", 0.6F),
                    SpellMakerUtil.resolveParticle(values.getResourceLocation("burstParticle", "minecraft:crit")));
            butterfly.m_20242_(true);
            butterfly.setTrailParticle(SpellMakerUtil.resolveParticle(values.getResourceLocation("trailParticle", "minecraft:end_rod")));
            butterfly.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);

            float flutterSpeed = Math.max(0.05F, values.getFloat("flutterSpeed", 0.5F));
            // This launch motion only matters until the first flutterTick below, which runs in the
            // same call and overwrites the motion with its own heading.
            butterfly.m_6686_(initialDir.f_82479_, initialDir.f_82480_, initialDir.f_82481_, flutterSpeed, 0F);
            level.m_7967_(butterfly);

            // The spread direction, not the raw look vector, seeds the heading, so each butterfly
            // wanders from its own starting angle.
            flutterTick(level, caster, values, butterfly, initialDir, 0, maxFlightTicks);
        }
    }

    /**
     * Re-aims one butterfly every tick. The new heading blends the previous heading with a
     * random jitter (weighted by wanderStrength), then adds a pull toward the nearest enemy
     * when one is in range and pullStrength > 0. The butterfly is discarded once its flight
     * time runs out or the caster dies.
     */
    private void flutterTick(ServerLevel level, LivingEntity caster, ParamValues values, CraftedBlockBoltProjectile butterfly, Vec3 heading, int elapsed, int maxFlightTicks) {
        if (butterfly.m_213877_()) return;
        // Unlike the m_213877_() check above, running out of time or losing the caster removes the
        // butterfly through m_146870_().
        if (!caster.m_6084_() || elapsed >= maxFlightTicks) {
            butterfly.m_146870_();
            return;
        }

        float seekRadius = values.getFloat("seekRadius", 12.0F);
        float wanderStrength = Math.max(0F, Math.min(1F, values.getFloat("wanderStrength", 0.5F)));
        float pullStrength = Math.max(0F, values.getFloat("pullStrength", 0.15F));
        float flutterSpeed = Math.max(0.05F, values.getFloat("flutterSpeed", 0.5F));

        // Each jitter component spans -1 to 1, with the vertical one scaled to 0.3 so the wander
        // stays mostly horizontal.
        Vec3 randomJitter = new Vec3(level.f_46441_.m_188501_() * 2.0F - 1.0F,
                (level.f_46441_.m_188501_() * 2.0F - 1.0F) * 0.3, level.f_46441_.m_188501_() * 2.0F - 1.0F);
        // With wanderStrength 0 the heading is kept exactly; with 1 it is pure jitter; 0.5 mixes
        // the two evenly.
        Vec3 newHeading = heading.m_82490_(1.0D - wanderStrength).m_82549_(randomJitter.m_82490_(wanderStrength));

        LivingEntity nearest = SpellMakerUtil.findNearestLiving(level, butterfly.m_20182_(), seekRadius, caster);
        if (nearest != null && pullStrength > 0F) {
            // The pull aims at the target's m_20182_() raised by half its m_20206_(), and is added
            // after the blend, so pullStrength 0.15 only bends a heading of length up to about 1.
            Vec3 toTarget = nearest.m_20182_().m_82520_(0, nearest.m_20206_() * 0.5, 0).m_82546_(butterfly.m_20182_());
            if (toTarget.m_82556_() > 1.0E-4) {
                newHeading = newHeading.m_82549_(toTarget.m_82541_().m_82490_(pullStrength));
            }
        }

        // If jitter and pull cancel out to almost nothing, the previous heading is reused rather
        // than normalising a near-zero vector.
        newHeading = newHeading.m_82556_() < 1.0E-4 ? heading : newHeading.m_82541_();

        // Motion is replaced every tick, so speed stays at flutterSpeed and only the direction
        // changes.
        butterfly.m_20256_(newHeading.m_82490_(flutterSpeed));

        Vec3 finalHeading = newHeading;
        // The new heading is passed on, so wander builds up from tick to tick instead of pulling
        // back to the launch direction.
        DelayedTaskScheduler.schedule(() -> flutterTick(level, caster, values, butterfly, finalHeading, elapsed + 1, maxFlightTicks), 1);
    }

    /** Rotates a direction vector around the world Y axis by {@code angleRad} radians. */
    private static Vec3 rotateAroundY(Vec3 v, double angleRad) {
        // Example: rotating (0, 0, 1) by 90 degrees gives (1, 0, 0); the middle component passes
        // through unchanged.
        double cos = Math.cos(angleRad);
        double sin = Math.sin(angleRad);
        return new Vec3(v.f_82479_ * cos + v.f_82481_ * sin, v.f_82480_, -v.f_82479_ * sin + v.f_82481_ * cos);
    }

}
