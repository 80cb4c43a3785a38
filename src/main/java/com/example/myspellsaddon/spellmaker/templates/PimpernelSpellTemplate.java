package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A <em>Main Slug</em> is fired in a straight, gravity-free line and damages the single
 * enemy it hits directly. On impact it triggers a separate <strong>vertical rise</strong>
 * (drawn as a particle line), then bursts in mid-air into a horizontal ring of
 * <strong>splash pellets</strong> (a "star burst", 5 by default). Each pellet detonates a
 * splash AoE worth a fraction of its own damage on the entities it hits.
 *
 * <p>The pellets track the entities they have already hit with a per-pellet
 * {@code HashSet<LivingEntity>}, so the same entity never triggers a second detonation.
 */
public class PimpernelSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper bound for the pellet ring. bloomCount is clamped to 1..8 in spawnStarBurst, so zero or
     * negative input still fires one pellet.
     */
    private static final int MAX_BLOOM_COUNT = 8;

    // Each splash pellet's own flight range, measured from the burst point.
    private static final float MAX_PELLET_RANGE = 40.0F;

    @Override
    public String id() {
        return "pimpernel";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.BORDERLANDS;
    }

    @Override
    public String displayName() {
        return "Pimpernel";
    }

    @Override
    public List<ParamDef> params() {
        // Keys here must match the getX calls in cast and the helpers, which repeat these same
        // defaults.
        List<ParamDef> params = new ArrayList<>(List.of(
                // --- Visual (main slug vs. the star-burst pellets) ---
                ParamDef.itemParam("mainBlockVisual", "minecraft:amethyst_block", "Main Slug Block Visual"),
                ParamDef.itemParam("pelletBlockVisual", "minecraft:amethyst_block", "Star Burst Pellet Block Visual"),
                ParamDef.particleParam("mainBoltParticle", "minecraft:electric_spark", "Main Slug Trail Particle"),
                ParamDef.particleParam("riseParticle", "minecraft:end_rod", "Vertical Rise Particle"),
                ParamDef.particleParam("pelletParticle", "minecraft:end_rod", "Star Burst Pellet Trail Particle"),
                ParamDef.particleParam("burstParticle", "minecraft:crit", "Splash Detonation Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                // --- Main slug ---
                ParamDef.floatParam("mainRange", 35.0f, "Main Slug Max Range"),
                ParamDef.floatParam("mainSpeed", 3.0f, "Main Slug Travel Speed (blocks/tick)"),
                ParamDef.floatParam("mainDamage", 12.0f, "Main Slug Direct Damage (single hit, does NOT pierce)"),
                // --- Vertical rise + star burst ---
                ParamDef.floatParam("riseHeight", 1.0f, "Vertical Rise Height Before the Star Burst (blocks — real weapon's own \"~1 meter\")"),
                ParamDef.intParam("riseDurationTicks", 5, "Ticks the Rise Takes Before Bursting"),
                ParamDef.intParam("bloomCount", 5, "Star Burst Pellet Count (real weapon fires 5, capped at 8)"),
                ParamDef.floatParam("pelletSpeed", 1.6f, "Star Burst Pellet Speed (blocks/tick)"),
                ParamDef.floatParam("pelletDamage", 12.0f, "Pellet's Own Full Damage (unlisted — not divided across pellets)"),
                ParamDef.floatParam("splashPercent", 0.5f, "Splash Damage Per Hit, as a Fraction of Pellet Damage (real weapon: 50%)"),
                ParamDef.floatParam("splashRadius", 1.6f, "Splash AoE Radius Per Hit"),
                // --- DoT (off by default) ---
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));

        // Shared spellmaker_* params (see SpellMakerUtil.spellOnlyParams()).
        params.addAll(SpellMakerUtil.spellOnlyParams());

        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // Shared spellmaker_* override pattern — see SpellMakerUtil.tryBoundSpellOverride().
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }

        // Captured once before the slug moves, because it is also the anchor for the max-range
        // check.
        Vec3 origin = caster.m_146892_();
        Vec3 dir = caster.m_20154_();
        // Floored at 0.05 so the slug always advances toward mainRange. At zero speed the range
        // watcher would keep rescheduling with nothing to stop it but removal or the caster's
        // death.
        float speed = Math.max(0.05f, values.getFloat("mainSpeed", 3.0f));
        // Not clamped. A value of zero or below discards the slug on the first range check.
        float mainRange = values.getFloat("mainRange", 35.0f);
        String school = values.getString("school", "irons_spellbooks:evocation");
        float mainDamage = values.getFloat("mainDamage", 12.0f);

        CraftedBlockBoltProjectile bolt = new CraftedBlockBoltProjectile(level, caster);
        bolt.configure(values, "mainBlockVisual", "minecraft:amethyst_block");
        // The main slug deals only single-target direct-hit damage (via setOnDirectHit); its own
        // AoE impact stats are zeroed. The splash AoE belongs to the star-burst pellets below.
        bolt.setImpactStats(0.0f, 0.0f, null);
        bolt.m_20242_(true);
        bolt.setTrailParticle(SpellMakerUtil.resolveParticle(values.getResourceLocation("mainBoltParticle", "minecraft:electric_spark")));
        // Direct-hit damage uses mainDamage read at cast time. pelletDamage plays no part in the
        // slug's own hit.
        bolt.setOnDirectHit((serverLevel, target) -> SpellMakerUtil.applyDamage(serverLevel, caster, caster, target,
                mainDamage, school, values));
        // The rise always starts from the slug's impact point, so the pellets never originate at
        // the caster.
        bolt.setOnImpact(impactPoint -> triggerVerticalRise(level, caster, values, impactPoint));

        bolt.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        bolt.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, speed, 0.0f);
        level.m_7967_(bolt);

        // Max-range check: a per-tick loop on the DelayedTaskScheduler that discards the slug
        // once it has travelled mainRange from its origin.
        watchBoltRange(level, caster, bolt, origin, mainRange);
    }

    /**
     * Reschedules itself every tick until the slug is gone, the caster is dead, or the slug is
     * mainRange from origin. Because it checks once per tick, the slug can pass mainRange by up to
     * one tick's travel (3 blocks at default speed).
     */
    private void watchBoltRange(ServerLevel level, LivingEntity caster, CraftedBlockBoltProjectile bolt, Vec3 origin, float mainRange) {
        // A dead caster only ends the watch. Discarding happens here solely on reaching range.
        if (!caster.m_6084_() || bolt.m_213877_()) {
            return;
        }
        if (bolt.m_20182_().m_82554_(origin) >= mainRange) {
            bolt.m_146870_(); // reached max range — discard
            return;
        }
        DelayedTaskScheduler.schedule(() -> watchBoltRange(level, caster, bolt, origin, mainRange), 1);
    }

    private void triggerVerticalRise(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 impactPoint) {
        // Floored at 0.1 so the apex is always above the impact point and the particle line has
        // length.
        float riseHeight = Math.max(0.1f, values.getFloat("riseHeight", 1.0f));
        int riseDurationTicks = Math.max(1, values.getInt("riseDurationTicks", 5));
        Vec3 apex = impactPoint.m_82520_(0.0, riseHeight, 0.0);

        // Visualize the rise itself as a straight vertical particle line.
        ParticleOptions riseParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("riseParticle", "minecraft:end_rod"));
        if (riseParticle != null) {
            // Six points per block of height, with at least four: 1.0 gives 6, 0.5 gives 4.
            SpellMakerUtil.spawnParticleLine(level, riseParticle, impactPoint, apex, Math.max(4, (int) (riseHeight * 6.0f)));
        }

        // The ring fires from the apex after riseDurationTicks (at least 1), so the rise shows as
        // a delay before the burst.
        DelayedTaskScheduler.schedule(() -> spawnStarBurst(level, caster, values, apex), riseDurationTicks);
    }

    private void spawnStarBurst(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 apex) {
        // Checked again at burst time because the caster may die during the rise.
        if (!caster.m_6084_()) {
            return;
        }

        int bloomCount = Math.min(MAX_BLOOM_COUNT, Math.max(1, values.getInt("bloomCount", 5)));
        // Floored at 0.05 so every pellet moves away from the apex toward its range check.
        float pelletSpeed = Math.max(0.05f, values.getFloat("pelletSpeed", 1.6f));

        for (int i = 0; i < bloomCount; i++) {
            // Evenly spaced angles in radians. With 5 pellets they are 72 degrees apart: 0, 72,
            // 144, 216, 288.
            double angle = i * Math.PI * 2.0 / bloomCount;
            // Y is zero, so the ring is flat whatever the slug's heading. It is also unit length,
            // so pelletSpeed alone sets each pellet's velocity.
            Vec3 dir = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));

            CraftedBlockBoltProjectile pellet = new CraftedBlockBoltProjectile(level, caster);
            pellet.configure(values, "pelletBlockVisual", "minecraft:amethyst_block");
            pellet.m_20242_(true);
            pellet.setTrailParticle(SpellMakerUtil.resolveParticle(values.getResourceLocation("pelletParticle", "minecraft:end_rod")));

            // Read once per pellet but identical for all of them. Each pellet carries the full
            // pelletDamage rather than a share.
            float pelletDamage = values.getFloat("pelletDamage", 12.0f);
            float splashPercent = Math.max(0.0f, values.getFloat("splashPercent", 0.5f));
            // Example: 12 × 0.5 = 6 splash damage per detonation. splashPercent is floored at 0 so
            // damage never goes negative, and it has no upper cap.
            float splashDamage = pelletDamage * splashPercent;
            float splashRadius = values.getFloat("splashRadius", 1.6f);
            pellet.setImpactStats(splashDamage, splashRadius, SpellMakerUtil.resolveParticle(values.getResourceLocation("burstParticle", "minecraft:crit")));

            // Tracks the distinct entities this pellet has hit: each newly hit entity triggers one
            // splash detonation, a repeat hit on the same entity is ignored, and the pellet is
            // discarded after its second distinct entity.
            Set<LivingEntity> hitEntities = new HashSet<>();
            pellet.setOnEntityHit((serverLevel, target) -> {
                // Set.add returns false for an entity already present, which is what filters out
                // repeat hits.
                if (!hitEntities.add(target)) {
                    return true; // already hit by this pellet — ignore rather than detonate again
                }
                pellet.triggerImpactBurst(serverLevel); // splash AoE configured via setImpactStats above
                if (hitEntities.size() >= 2) {
                    pellet.m_146870_(); // second distinct hit — stop flying
                }
                return true;
            });

            pellet.m_6034_(apex.f_82479_, apex.f_82480_, apex.f_82481_);
            pellet.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, pelletSpeed, 0.0f);
            level.m_7967_(pellet);

            // Range is measured from the apex rather than the slug's origin, with a fixed cap of
            // MAX_PELLET_RANGE.
            watchPelletRange(level, caster, pellet, apex);
        }
    }

    // Each pellet flies independently, so it needs its own range watcher, measured from the
    // burst point.
    private void watchPelletRange(ServerLevel level, LivingEntity caster, CraftedBlockBoltProjectile pellet, Vec3 origin) {
        // Same stop rules as the slug's watcher: the watch ends on a dead caster or a removed
        // pellet.
        if (!caster.m_6084_() || pellet.m_213877_()) {
            return;
        }
        if (pellet.m_20182_().m_82554_(origin) >= MAX_PELLET_RANGE) {
            pellet.m_146870_();
            return;
        }
        DelayedTaskScheduler.schedule(() -> watchPelletRange(level, caster, pellet, origin), 1);
    }
}
