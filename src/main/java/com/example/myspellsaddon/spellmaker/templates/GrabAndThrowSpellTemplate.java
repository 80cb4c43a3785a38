/*
 * Runs a grab, wind-up and throw sequence through scheduled callbacks. cast picks the nearest
 * living entity within grabRange, replaces its motion with a small upward value, and schedules
 * launch after windupTicks. launch sets the target's motion from the look vector captured at cast,
 * plus lift, then starts track. track runs each tick, damaging others near the flying target,
 * until a stop test passes, and then calls impact once for area damage. Tracking ends without any
 * impact if either entity fails m_6084_() or MAX_FLIGHT_TICKS is reached first.
 */
package com.example.myspellsaddon.spellmaker.templates;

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

/**
 * COMBO template (Grab &amp; Throw): grab the nearest enemy, throw it along
 * the caster's look direction so it damages whatever it passes close to,
 * then an impact detonates where it comes to rest.
 *
 * <p>The arc comes from the thrown entity's normal physics; each tick of
 * flight damages nearby entities to give the "bowls through groups"
 * feel.</p>
 */
public class GrabAndThrowSpellTemplate implements SpellMakerTemplate {

    // Upper bound on how many ticks one thrown target is tracked.
    private static final int MAX_FLIGHT_TICKS = 40;

    @Override
    public String id() {
        return "grab_and_throw";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.COMBO;
    }

    @Override
    public String displayName() {
        return "Grab & Throw";
    }

    @Override
    public List<ParamDef> params() {
        // The keys and defaults here must match the ones read in cast, launch, track and impact.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:crit", "Throw Particle"),
                ParamDef.particleParam("impactParticle", "minecraft:explosion", "Impact Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.floatParam("grabRange", 4.0F, "Grab Range"),
                ParamDef.intParam("windupTicks", 6, "Wind-Up Before the Throw"),
                ParamDef.floatParam("throwSpeed", 1.6F, "Throw Speed (blocks/tick)"),
                ParamDef.floatParam("throwLift", 0.35F, "Upward Angle on the Throw"),
                ParamDef.floatParam("passThroughDamage", 5.0F, "Damage to Things It Bowls Through"),
                ParamDef.floatParam("passThroughRadius", 1.2F, "Bowl-Through Contact Radius"),
                ParamDef.floatParam("impactDamage", 10.0F, "Damage on the Thrown Enemy at the End"),
                ParamDef.floatParam("impactRadius", 3.0F, "End-Impact Crater Radius"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:crit"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }

        LivingEntity target = SpellMakerUtil.findNearestLiving(level, caster.m_20182_(),
                values.getFloat("grabRange", 4.0F), caster);
        // When nothing is in range, the cast does nothing at all: no wind-up and no impact.
        if (target == null) {
            return;
        }

        // The direction is captured now, not at launch, so turning during the wind-up does not
        // redirect the throw.
        Vec3 look = caster.m_20154_();

        // "Grab": a small upward hop + a brief stop-the-momentum beat, then the throw.
        target.m_20334_(0, 0.05, 0);
        // The line above replaces the target's motion outright, so any momentum it had is
        // cancelled before the wind-up.
        target.f_19864_ = true;

        int windup = Math.max(1, values.getInt("windupTicks", 6));
        // With windup floored at 1, launch runs at least one tick later, acting on the target and
        // direction captured here.
        DelayedTaskScheduler.schedule(() -> launch(level, caster, values, target, look), windup);
    }

    private void launch(ServerLevel level, LivingEntity caster, ParamValues values, LivingEntity target, Vec3 look) {
        // If either party fails m_6084_() after the wind-up, the throw and every later step are
        // cancelled.
        if (!caster.m_6084_() || !target.m_6084_()) {
            return;
        }
        // The floor keeps a zero or negative speed from producing a throw with no motion or a
        // reversed one.
        float throwSpeed = Math.max(0.1F, values.getFloat("throwSpeed", 1.6F));
        float lift = values.getFloat("throwLift", 0.35F);

        // lift is added only to the look vector's middle component before m_82541_, so a larger
        // lift tilts the throw further along that axis. The result is then scaled by throwSpeed.
        Vec3 dir = new Vec3(look.f_82479_, look.f_82480_ + lift, look.f_82481_).m_82541_();
        target.m_20256_(dir.m_82490_(throwSpeed));
        target.f_19864_ = true;

        // Tracking begins in the same tick as the launch, with tick 0.
        track(level, caster, values, target, 0);
    }

    private void track(ServerLevel level, LivingEntity caster, ParamValues values, LivingEntity thrown, int tick) {
        // The 40-tick cap bounds how long a throw that never meets the stop test is followed. It
        // ends without an impact.
        if (!caster.m_6084_() || !thrown.m_6084_() || tick >= MAX_FLIGHT_TICKS) {
            return;
        }

        float ptDamage = values.getFloat("passThroughDamage", 5.0F);
        float ptRadius = values.getFloat("passThroughRadius", 1.2F);
        String school = values.getString("school", "irons_spellbooks:nature");

        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:crit"));
        // The position is read after the physics of the previous ticks, so particles and contact
        // checks follow the actual flight path.
        Vec3 at = thrown.m_20182_();
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, values, particle);
        }

        // "Bowls through": damage anything the thrown target passes close to.
        for (LivingEntity t : SpellMakerUtil.gatherInRadius(level, at, ptRadius, caster)) {
            // The thrown entity is skipped. applyDamage is called for anyone else inside ptRadius
            // on every tick they stay in range, so a slow pass can reach one bystander several
            // times.
            if (t != thrown) {
                SpellMakerUtil.applyDamage(level, caster, caster, t, ptDamage, school, values);
            }
        }

        boolean stopped = thrown.m_20184_().m_165925_() < 0.02 || thrown.m_20096_();
        // The stop test is ignored for ticks 0 to 2, so impact comes no earlier than tick 3 of
        // tracking, even if the target meets the test right at launch.
        if (stopped && tick > 2) {
            impact(level, caster, values, thrown);
            return;
        }

        // Each tick of flight is a separate scheduled call, carrying the same captured entities
        // forward.
        DelayedTaskScheduler.schedule(() -> track(level, caster, values, thrown, tick + 1), 1);
    }

    private void impact(ServerLevel level, LivingEntity caster, ParamValues values, LivingEntity thrown) {
        float impactDamage = values.getFloat("impactDamage", 10.0F);
        float impactRadius = values.getFloat("impactRadius", 3.0F);
        String school = values.getString("school", "irons_spellbooks:nature");

        ParticleOptions impactParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("impactParticle", "minecraft:explosion"));
        Vec3 at = thrown.m_20182_();
        if (impactParticle != null) {
            level.m_8767_(impactParticle, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 12, impactRadius * 0.3, 0.2, impactRadius * 0.3, 0.05);
        }

        // The thrown target takes the full impactDamage, and others within impactRadius take 60%.
        // With the defaults, that is 10 and 6.
        SpellMakerUtil.applyDamage(level, caster, caster, thrown, impactDamage, school, values);
        // The area is centered on where the thrown entity rests, not on the caster.
        for (LivingEntity t : SpellMakerUtil.gatherInRadius(level, at, impactRadius, caster)) {
            if (t != thrown) {
                SpellMakerUtil.applyDamage(level, caster, caster, t, impactDamage * 0.6F, school, values);
            }
        }
    }
}
