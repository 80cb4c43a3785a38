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

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Eyes of Tomorrow — launches a starburst of homing missiles. On cast, {@code missileCount}
 *  missiles spawn just ahead of eye level, each climbing straight up {@code climbTicks} ticks, then
 *  banking to curve onto its own independently-chosen target. Each missile detonates when its
 *  target dies, when the caster dies, or when it gives up chasing. */
public class EyesOfTomorrowSpellTemplate implements SpellMakerTemplate {

    /** Hard cap on missiles launched per cast. */
    private static final int MAX_MISSILE_COUNT = 8;

    /** Cap on a missile's homing flight, in ticks. */
    private static final int MAX_FLIGHT_TICKS = 200;

    @Override public String id() { return "eyes_of_tomorrow"; }
    @Override public TemplateCategory category() { return TemplateCategory.MYTHIC; }
    @Override public String displayName() { return "Eyes of Tomorrow"; }

    @Override public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
            ParamDef.itemParam("missileBlockVisual", "minecraft:iron_block", "Missile Block Visual"),
            ParamDef.particleParam("trailParticle", "minecraft:end_rod", "Trail Particle"),
            ParamDef.particleParam("burstParticle", "minecraft:explosion", "Impact Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
            ParamDef.intParam("missileCount", 6, "Missiles Launched At Once (real weapon: 6, capped at 8)"),
            ParamDef.floatParam("seekRadius", 30f, "Target Search Radius (\"globally across the arena\")"),
            ParamDef.floatParam("climbSpeed", 0.8f, "Straight-Up Climb Speed (blocks/tick)"),
            ParamDef.intParam("climbTicks", 10, "Ticks Spent Climbing Straight Up Before Banking"),
            ParamDef.floatParam("homingSpeed", 1.3f, "Homing Speed Once It Banks Toward Its Target"),
            ParamDef.intParam("maxFlightTicks", 100, "Max Ticks a Missile Chases Before Giving Up (capped at 200)"),
            ParamDef.floatParam("damage", 12f, "Damage Per Missile"),
            ParamDef.floatParam("splashRadius", 3f, "Per-Missile Splash Radius"),
            ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
            ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
            ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // Clamped to 1..8 before use, so 0 still launches one missile and 12 launches eight.
        int missileCount = Math.min(MAX_MISSILE_COUNT, Math.max(1, values.getInt("missileCount", 6)));
        float seekRadius = values.getFloat("seekRadius", 30f);
        // Each missile starts just ahead of eye level.
        Vec3 origin = caster.m_146892_().m_82549_(caster.m_20154_().m_82490_(0.5));

        // Candidates are gathered around the caster's position, but pickTarget ranks them by
        // distance from the launch origin.
        List<LivingEntity> candidates = SpellMakerUtil.gatherInRadius(level, caster.m_20182_(), seekRadius, caster);
        // Claim distinct targets where possible, stacking only when missiles outnumber candidates.
        Set<LivingEntity> claimed = new HashSet<>();
        // With no candidates the loop ends before the first launch, so the cast fires nothing.
        // With 6 missiles and 2 candidates, one missile goes to each and the other 4 stack on the
        // nearer one.
        for (int i = 0; i < missileCount; i++) {
            LivingEntity target = pickTarget(candidates, claimed, origin);
            // pickTarget returns null only when the candidate list is empty.
            if (target == null) break; // nothing left to track at all
            claimed.add(target);
            launchMissile(level, caster, values, origin, target, i, missileCount);
        }
    }

    /**
     * Returns the unclaimed candidate nearest to origin, or the nearest candidate overall once
     * every candidate is claimed. Returns null only for an empty list.
     */
    private LivingEntity pickTarget(List<LivingEntity> candidates, Set<LivingEntity> claimed, Vec3 origin) {
        LivingEntity best = null;
        double bestDistSqr = Double.MAX_VALUE;
        for (LivingEntity candidate : candidates) {
            if (claimed.contains(candidate)) continue;
            double distSqr = candidate.m_20182_().m_82557_(origin);
            if (distSqr < bestDistSqr) { bestDistSqr = distSqr; best = candidate; }
        }
        if (best != null) return best;
        // Fewer distinct targets than missiles: let remaining missiles stack on the nearest one anyway.
        for (LivingEntity candidate : candidates) {
            double distSqr = candidate.m_20182_().m_82557_(origin);
            if (distSqr < bestDistSqr) { bestDistSqr = distSqr; best = candidate; }
        }
        return best;
    }

    private void launchMissile(ServerLevel level, LivingEntity caster, ParamValues values,
                               Vec3 origin, LivingEntity target, int index, int missileCount) {
        // Tiny horizontal stagger so a full volley doesn't collapse into one overlapping point.
        double angle = index * Math.PI * 2.0 / Math.max(1, missileCount);
        // Launch points sit on a circle of radius 0.3 around origin. With 6 missiles they are 60
        // degrees apart.
        Vec3 stagger = new Vec3(Math.cos(angle) * 0.3, 0, Math.sin(angle) * 0.3);
        Vec3 launchPos = origin.m_82549_(stagger);
        // Floored at 0.05 so a zero or negative setting still moves the missile.
        float climbSpeed = Math.max(0.05f, values.getFloat("climbSpeed", 0.8f));

        CraftedBlockBoltProjectile missile = new CraftedBlockBoltProjectile(level, caster);
        missile.configure(values, "missileBlockVisual", "minecraft:iron_block");
        missile.setImpactStats(
            values.getFloat("damage", 12f),
            values.getFloat("splashRadius", 3f),
            SpellMakerUtil.resolveParticle(values.getResourceLocation("burstParticle", "minecraft:explosion"))
        );
        missile.m_20242_(true);
        missile.setTrailParticle(SpellMakerUtil.resolveParticle(values.getResourceLocation("trailParticle", "minecraft:end_rod")));
        missile.m_6034_(launchPos.f_82479_, launchPos.f_82480_, launchPos.f_82481_);
        missile.m_6686_(0, 1, 0, climbSpeed, 0f); // always straight up, ignoring where the caster looks
        level.m_7967_(missile);

        // At least one climb tick, so every missile climbs before it banks.
        int climbTicks = Math.max(1, values.getInt("climbTicks", 10));
        // This first call runs at launch, age 0. With climbTicks 10, banking starts on the tenth
        // rescheduled call.
        climbTick(level, caster, values, missile, target, 0, climbTicks);
    }

    /** Keeps the missile on its vertical momentum until its climb phase ends, then hands off to
     *  {@link #bankAndHome}. */
    private void climbTick(ServerLevel level, LivingEntity caster, ParamValues values,
                           CraftedBlockBoltProjectile missile, LivingEntity target, int age, int climbTicks) {
        // Each call checks for removal first, so the per-tick chain stops once the missile is
        // gone.
        if (missile.m_213877_()) return;
        if (!caster.m_6084_()) { missile.detonateNow(level); return; }
        if (age >= climbTicks) {
            // Clamped to 1..200. A setting of 500 becomes 200, and 0 becomes 1.
            int maxFlightTicks = Math.min(MAX_FLIGHT_TICKS, Math.max(1, values.getInt("maxFlightTicks", 100)));
            bankAndHome(level, caster, values, missile, target, 0, maxFlightTicks);
            return;
        }
        DelayedTaskScheduler.schedule(() -> climbTick(level, caster, values, missile, target, age + 1, climbTicks), 1);
    }

    /** Re-aims the missile at its target once per tick, detonating when the target dies or the
     *  chase budget runs out. */
    private void bankAndHome(ServerLevel level, LivingEntity caster, ParamValues values,
                             CraftedBlockBoltProjectile missile, LivingEntity target, int age, int maxFlightTicks) {
        if (missile.m_213877_()) return;
        if (!caster.m_6084_()) { missile.detonateNow(level); return; }
        // Both giving up and a dead target end in a detonation at the missile's current position,
        // never a silent discard.
        if (age >= maxFlightTicks || !target.m_6084_()) { missile.detonateNow(level); return; }
        float speed = Math.max(0.05f, values.getFloat("homingSpeed", 1.3f));
        Vec3 pos = missile.m_20182_();
        // Aim at the target's center mass, not their feet.
        Vec3 targetPos = target.m_20182_().m_82520_(0D, target.m_20206_() * 0.5D, 0D);
        Vec3 toTarget = targetPos.m_82546_(pos);
        // Below 1.0e-4 the current velocity is kept, so a near-zero offset is never normalized.
        if (toTarget.m_82556_() > 1.0e-4) {
            // The velocity is replaced, not blended, so the missile turns fully toward the target
            // on each tick.
            missile.m_20256_(toTarget.m_82541_().m_82490_(speed));
        }
        // Re-aims once per tick until removal, caster death, target death or the flight budget
        // stops the chain.
        DelayedTaskScheduler.schedule(() -> bankAndHome(level, caster, values, missile, target, age + 1, maxFlightTicks), 1);
    }
}
