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
 * "Lead Balloon" spell maker template.
 *
 * Default mode fires a primary orb that flies forward for {@code forwardTicks}, then gets negative
 * gravity and floats upward. When it detonates (on impact, or after {@code riseDurationTicks} of
 * floating) it drops a ring of {@code childCount} child pellets from the detonation point.
 *
 * Alternate mode ({@code altModeEnabled}) fires a single straight sticky shot that detonates after a
 * fixed {@code stickyFuseTicks} fuse, standing in for an "on reload" trigger.
 */
public class LeadBalloonSpellTemplate implements SpellMakerTemplate {

    /** Upper bound for the number of child pellets spawned per detonation. */
    private static final int MAX_CHILD_COUNT = 6;

    @Override public String id() { return "lead_balloon"; }
    @Override public TemplateCategory category() { return TemplateCategory.BORDERLANDS; }
    @Override public String displayName() { return "Lead Balloon"; }

    @Override public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("mainBlockVisual", "minecraft:gold_block", "Primary Orb Block Visual"),
                ParamDef.itemParam("childBlockVisual", "minecraft:gold_block", "Child Pellet Block Visual"),
                ParamDef.particleParam("trailParticle", "minecraft:end_rod", "Trail Particle"),
                ParamDef.particleParam("burstParticle", "minecraft:crit", "Impact Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),

                ParamDef.boolParam("altModeEnabled", false, "Alternate Mode: Straight Sticky Shot Instead of the Floating Cluster"),

                // Primary orb -- flies forward briefly, then reverses gravity and floats upward
                // until it hits something or self-detonates.
                ParamDef.floatParam("launchSpeed", 1.0f, "Primary Launch Speed (blocks/tick)"),
                ParamDef.intParam("forwardTicks", 4, "Ticks It Flies Forward Before Gravity Reverses"),
                ParamDef.floatParam("riseGravity", 0.04f, "Upward Acceleration Once Floating"),
                ParamDef.intParam("riseDurationTicks", 30, "Ticks It Floats Before Self-Detonating if It Hasn't Hit Anything"),

                // Primary orb's own impact.
                ParamDef.floatParam("mainDamage", 8f, "Primary Orb's Own Detonation Damage"),
                ParamDef.floatParam("mainSplashRadius", 2f, "Primary Orb's Own Detonation Radius"),

                // Child pellets dropped from the primary orb's detonation point.
                ParamDef.intParam("childCount", 3, "Child Pellets Per Detonation (real weapon: 3, capped at 6)"),
                ParamDef.floatParam("childDropSpeed", 0.4f, "Initial Downward Speed Given to Each Child"),
                ParamDef.floatParam("childGravity", 0.08f, "Gravity Pulling the Children Down"),
                ParamDef.floatParam("childSpread", 0.3f, "How Far Apart the Children's Fall Paths Diverge"),
                ParamDef.floatParam("childDamage", 9f, "Damage Per Child Pellet"),
                ParamDef.floatParam("childSplashRadius", 1.8f, "Per-Child Detonation Radius"),

                // --- alt mode (reload substitute), handled by a separate cast path ---
                ParamDef.floatParam("altSpeed", 1.6f, "Alt Mode Travel Speed (blocks/tick)"),
                ParamDef.floatParam("altDamage", 14f, "Alt Mode Sticky Detonation Damage"),
                ParamDef.floatParam("altSplashRadius", 2.5f, "Alt Mode Sticky Detonation Radius"),
                ParamDef.intParam("stickyFuseTicks", 40, "Alt Mode Fuse Before It Detonates (stands in for \"on reload\")"),

                // --- shared secondary-effect block ---
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        // Shared spell-only params are appended after the template's own list.
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When a bound-spell override handles the cast it returns true, and neither mode below
        // runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // altModeEnabled defaults to false, so values without the key take the floating-cluster
        // path.
        if (values.getBoolean("altModeEnabled", false)) {
            fireAltMode(level, caster, values);
        } else {
            fireFloatingCluster(level, caster, values);
        }
    }

    private void fireFloatingCluster(ServerLevel level, LivingEntity caster, ParamValues values) {
        Vec3 forward = caster.m_20154_();
        Vec3 origin = caster.m_146892_().m_82549_(forward.m_82490_(0.5));

        // The floor keeps the orb moving forward even if launchSpeed is zero or negative.
        float launchSpeed = Math.max(0.05f, values.getFloat("launchSpeed", 1.0f));
        int forwardTicks = Math.max(0, values.getInt("forwardTicks", 4));
        // Floored at zero because the value is negated when applied, so the floating phase can
        // only pull the orb upward or not at all.
        float riseGravity = Math.max(0f, values.getFloat("riseGravity", 0.04f));
        // Self-detonation runs max(1, forwardTicks) + riseDurationTicks ticks after the cast. With
        // the defaults that is 4 + 30 = 34 ticks, and the floor of 1 keeps it at least a tick
        // after the gravity flip.
        int riseDurationTicks = Math.max(1, values.getInt("riseDurationTicks", 30));

        CraftedBlockBoltProjectile orb = new CraftedBlockBoltProjectile(level, caster);
        orb.configure(values, "mainBlockVisual", "minecraft:gold_block");
        // mainDamage and mainSplashRadius pass through without clamping, unlike the motion values.
        orb.setImpactStats(values.getFloat("mainDamage", 8f), values.getFloat("mainSplashRadius", 2f),
                SpellMakerUtil.resolveParticle(values.getResourceLocation("burstParticle", "minecraft:crit")));
        orb.setTrailParticle(SpellMakerUtil.resolveParticle(values.getResourceLocation("trailParticle", "minecraft:end_rod")));
        // Drop the child pellets wherever the orb detonates.
        orb.setOnImpact(detonationPoint -> spawnChildCluster(level, caster, values, detonationPoint));

        orb.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        orb.m_6686_(forward.f_82479_, forward.f_82480_, forward.f_82481_, launchSpeed, 0f);
        level.m_7967_(orb);

        // After the forward phase, flip gravity so the orb starts floating upward.
        DelayedTaskScheduler.schedule(() -> {
            // The delay is floored at one tick, so a forwardTicks of 0 still flips gravity on the
            // next tick rather than the spawn tick.
            if (!orb.m_213877_()) orb.setGravity(-riseGravity);
        }, Math.max(1, forwardTicks));

        // Self-detonate if it never hits anything.
        DelayedTaskScheduler.schedule(() -> orb.detonateNow(level), Math.max(1, forwardTicks) + riseDurationTicks);
    }

    /**
     * Runs from the orb's impact callback once per detonation, reading the child values at that
     * moment rather than at cast time.
     */
    private void spawnChildCluster(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 detonationPoint) {
        // Clamped to 1..MAX_CHILD_COUNT, so 0 still drops one pellet and 10 drops six.
        int childCount = Math.min(MAX_CHILD_COUNT, Math.max(1, values.getInt("childCount", 3)));
        float dropSpeed = Math.max(0.05f, values.getFloat("childDropSpeed", 0.4f));
        float childGravity = Math.max(0f, values.getFloat("childGravity", 0.08f));
        // Spread is not clamped. At 0 every child falls along the same path, and a negative value
        // turns the ring half a turn.
        float spread = values.getFloat("childSpread", 0.3f);

        for (int i = 0; i < childCount; i++) {
            // Evenly spaced fall paths around the detonation point.
            double angle = i * Math.PI * 2.0 / childCount;
            // Ring of radius spread in the horizontal plane. With 3 children and spread 0.3 the
            // offsets are (0.3, 0), (-0.15, 0.26) and (-0.15, -0.26).
            Vec3 lateral = new Vec3(Math.cos(angle) * spread, 0, Math.sin(angle) * spread);

            CraftedBlockBoltProjectile child = new CraftedBlockBoltProjectile(level, caster);
            child.configure(values, "childBlockVisual", "minecraft:gold_block");
            child.setImpactStats(values.getFloat("childDamage", 9f), values.getFloat("childSplashRadius", 1.8f),
                    SpellMakerUtil.resolveParticle(values.getResourceLocation("burstParticle", "minecraft:crit")));
            // Floored at zero above, so children are never pushed upward.
            child.setGravity(childGravity);
            child.setTrailParticle(SpellMakerUtil.resolveParticle(values.getResourceLocation("trailParticle", "minecraft:end_rod")));

            // Every child starts from the same detonation point; only the horizontal direction
            // differs.
            child.m_6034_(detonationPoint.f_82479_, detonationPoint.f_82480_, detonationPoint.f_82481_);
            // The ring offset is the horizontal part and -dropSpeed the vertical part. dropSpeed
            // is at least 0.05, so children always start moving down.
            child.m_20334_(lateral.f_82479_, -dropSpeed, lateral.f_82481_);
            level.m_7967_(child);
        }
    }

    private void fireAltMode(ServerLevel level, LivingEntity caster, ParamValues values) {
        Vec3 forward = caster.m_20154_();
        Vec3 origin = caster.m_146892_().m_82549_(forward.m_82490_(0.5));
        // Same floor as launchSpeed, so a zero altSpeed still fires forward.
        float speed = Math.max(0.05f, values.getFloat("altSpeed", 1.6f));
        // The fuse is floored at one tick and counts from the cast, not from when the shot sticks.
        int fuseTicks = Math.max(1, values.getInt("stickyFuseTicks", 40));

        CraftedBlockBoltProjectile shot = new CraftedBlockBoltProjectile(level, caster);
        shot.configure(values, "mainBlockVisual", "minecraft:gold_block");
        shot.setImpactStats(values.getFloat("altDamage", 14f), values.getFloat("altSplashRadius", 2.5f),
                SpellMakerUtil.resolveParticle(values.getResourceLocation("burstParticle", "minecraft:crit")));
        shot.setTrailParticle(SpellMakerUtil.resolveParticle(values.getResourceLocation("trailParticle", "minecraft:end_rod")));
        // Sticks on impact; no child cluster in this mode.
        shot.setSticky(true);

        shot.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        shot.m_6686_(forward.f_82479_, forward.f_82480_, forward.f_82481_, speed, 0f);
        level.m_7967_(shot);

        // A fixed fuse stands in for "on reload".
        DelayedTaskScheduler.schedule(() -> shot.detonateNow(level), fuseTicks);
    }
}
