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
 * "Cataclysm Orb" — fires one or more slow, gravity-free CORE orbs ({@link CraftedBlockBoltProjectile}s)
 * fanned out horizontally around the caster's look direction. Each core carries the
 * {@code cataclysmDamage} / {@code cataclysmRadius} impact stats and the {@code cataclysmParticle}.
 * <p>
 * While in flight, every {@code bleedIntervalTicks} ticks the core BLEEDS OUT {@code bleedCountPerPulse}
 * smaller CHILD ROCKET block-bolts from its current position, alternating left and right of its travel
 * direction, angled slightly back and down. Each child rocket has its own gravity, damage, radius and
 * impact particle.
 * <p>
 * Two separate item params pick the block visuals: {@code orbBlockVisual} for the core and
 * {@code bleedBlockVisual} for the rockets.
 * <p>
 * The core is discarded once it is {@link #MAX_ORB_RANGE} blocks from where it was launched, or when
 * the caster is no longer alive.
 */
public class CataclysmOrbSpellTemplate implements SpellMakerTemplate {

    /** Hard cap on how many core orbs this template will ever fire at once, no matter what a caller passes. */
    private static final int MAX_ORB_COUNT = 5;

    /** How far the core orb travels before it despawns on its own if it never hits anything. */
    private static final float MAX_ORB_RANGE = 40f;

    @Override public String id() { return "cataclysm_orb"; }
    @Override public TemplateCategory category() { return TemplateCategory.BORDERLANDS; }
    @Override public String displayName() { return "Cataclysm Orb"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("orbBlockVisual", "minecraft:glowstone", "Core Orb Block Visual"),
                ParamDef.itemParam("bleedBlockVisual", "minecraft:magma_block", "Bled Child Rocket Block Visual"),
                ParamDef.particleParam("trailParticle", "minecraft:end_rod", "Orb Trail Particle"),
                ParamDef.particleParam("cataclysmParticle", "minecraft:explosion_emitter", "Cataclysm Detonation Particle"),
                ParamDef.particleParam("bleedBurstParticle", "minecraft:crit", "Child Rocket Impact Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.intParam("orbCount", 1, "Orbs Fired at Once (1 = Topneaa/Prazma, 3 = Norfleet, capped at 5)"),
                ParamDef.floatParam("orbSpread", 8f, "Degrees Between Orbs When Firing More Than One"),
                ParamDef.floatParam("orbSpeed", 0.5f, "Orb Travel Speed (blocks/tick — slow and heavy)"),
                ParamDef.intParam("bleedIntervalTicks", 4, "Ticks Between Each Side-Bleed Pulse While the Orb Flies"),
                ParamDef.intParam("bleedCountPerPulse", 2, "Child Rockets Bled Out Per Pulse"),
                ParamDef.floatParam("bleedSpeed", 0.5f, "Child Rocket Launch Speed (blocks/tick)"),
                ParamDef.floatParam("bleedGravity", 0.05f, "Gravity Pulling Bled Child Rockets Down"),
                ParamDef.floatParam("bleedDamage", 3f, "Damage Per Child Rocket"),
                ParamDef.floatParam("bleedRadius", 1.3f, "Per-Child-Rocket Impact Radius"),
                ParamDef.floatParam("cataclysmDamage", 30f, "Core Detonation Damage (flat across the whole radius, no falloff)"),
                ParamDef.floatParam("cataclysmRadius", 6f, "Core Detonation Radius"),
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
        Vec3 origin = caster.m_146892_().m_82549_(forward.m_82490_(0.5));
        // Clamps orbCount into 1..MAX_ORB_COUNT. Zero or negative values still fire one orb, and
        // anything above 5 fires five.
        int orbCount = Math.min(MAX_ORB_COUNT, Math.max(1, values.getInt("orbCount", 1)));
        float spreadDeg = values.getFloat("orbSpread", 8f);

        for (int i = 0; i < orbCount; i++) {
            // t spreads the orbs evenly over -1..1, so orbSpread is the angle of the outermost
            // orb. For example, 3 orbs at 8° fly at -8°, 0° and +8°, and 5 orbs at 8° fly at -8°,
            // -4°, 0°, 4° and 8°. A single orb gets t = 0 and goes straight along forward.
            double t = orbCount == 1 ? 0.0 : (-1.0 + (2.0 * i / (orbCount - 1)));
            double angleRad = Math.toRadians(spreadDeg * t);
            Vec3 dir = rotateAroundY(forward, angleRad);
            launchOrb(level, caster, values, origin, dir);
        }
    }

    private void launchOrb(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 origin, Vec3 dir) {
        // The 0.05 floor keeps a zero or negative speed from leaving the core parked, so it still
        // moves toward the range limit.
        float orbSpeed = Math.max(0.05f, values.getFloat("orbSpeed", 0.5f));
        CraftedBlockBoltProjectile orb = new CraftedBlockBoltProjectile(level, caster);
        orb.configure(values, "orbBlockVisual", "minecraft:glowstone");
        orb.setImpactStats(
                values.getFloat("cataclysmDamage", 30f),
                values.getFloat("cataclysmRadius", 6f),
                SpellMakerUtil.resolveParticle(values.getResourceLocation("cataclysmParticle", "minecraft:explosion_emitter"))
        );
        // A slow, heavy core — no gravity of its own, flies straight.
        orb.m_20242_(true);
        orb.setTrailParticle(SpellMakerUtil.resolveParticle(values.getResourceLocation("trailParticle", "minecraft:end_rod")));
        orb.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        orb.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, orbSpeed, 0f);
        level.m_7967_(orb);

        // bleedInterval is the divisor of the modulus in bleedTick, so it is floored at 1. Zero
        // would throw ArithmeticException.
        int bleedInterval = Math.max(1, values.getInt("bleedIntervalTicks", 4));
        // The first call runs now with age 0, so the first pulse bleeds on the launch tick at the
        // launch origin.
        bleedTick(level, caster, values, orb, dir, 0, bleedInterval, origin);
    }

    /** Runs once per tick: every {@code bleedInterval} ticks, bleed a pulse of child rockets; discards the
     *  core once the caster is no longer alive or the core is out of range. */
    private void bleedTick(ServerLevel level, LivingEntity caster, ParamValues values, CraftedBlockBoltProjectile orb,
                           Vec3 travelDir, int age, int bleedInterval, Vec3 launchOrigin) {
        if (orb.m_213877_()) return;
        // Range is the straight-line distance from the launch origin, not distance travelled. At
        // speed 0.5 and range 40, an unobstructed core lives about 80 ticks.
        if (!caster.m_6084_() || orb.m_20182_().m_82554_(launchOrigin) >= MAX_ORB_RANGE) {
            orb.m_146870_();
            return;
        }

        // With interval 4, pulses fall on ages 0, 4, 8 and so on. An 80-tick flight with 2 rockets
        // per pulse bleeds 20 pulses, 40 rockets per orb.
        if (age % bleedInterval == 0) {
            // travelDir is the launch direction, passed through unchanged every tick. It is not
            // re-read from the core, so each orb keeps the same side axis for its whole flight.
            spawnBleedRockets(level, caster, values, orb.m_20182_(), travelDir);
        }

        // Reschedules itself one tick later. The loop ends only through the early returns above,
        // so each live core keeps exactly one pending task.
        DelayedTaskScheduler.schedule(
                () -> bleedTick(level, caster, values, orb, travelDir, age + 1, bleedInterval, launchOrigin), 1
        );
    }

    /**
     * Spawns {@code bleedCountPerPulse} child rockets out the sides of the parent's CURRENT path. Each child
     * goes to the LEFT or RIGHT of the parent's travel direction (alternating, with its sideways part scaled
     * by a small random jitter), pulled slightly BEHIND the parent's forward direction and slightly downward.
     */
    private void spawnBleedRockets(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 point, Vec3 travelDir) {
        // All three values are floored so that zero or negative entries still produce at least one
        // moving rocket with non-negative gravity.
        int bleedCount = Math.max(1, values.getInt("bleedCountPerPulse", 2));
        float bleedSpeed = Math.max(0.05f, values.getFloat("bleedSpeed", 0.5f));
        float bleedGravity = Math.max(0f, values.getFloat("bleedGravity", 0.05f));

        // A sideways axis perpendicular to the parent's actual travel direction.
        Vec3 flatTravel = new Vec3(travelDir.f_82479_, 0, travelDir.f_82481_);
        // When travel is nearly vertical, the horizontal part is near zero. Falling back to +Z
        // keeps side a unit vector instead of normalizing a zero vector.
        flatTravel = flatTravel.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : flatTravel.m_82541_();
        // Turns flatTravel 90° in the horizontal plane. Travel (1,0,0) gives side (0,0,1).
        Vec3 side = new Vec3(-flatTravel.f_82481_, 0, flatTravel.f_82479_); // perpendicular to travel, in the horizontal plane

        for (int i = 0; i < bleedCount; i++) {
            // Even indices go to +side and odd indices to -side. An odd bleedCount therefore puts
            // the extra rocket on the +side.
            double lateralSign = (i % 2 == 0) ? 1.0 : -1.0;
            // Small random jitter so rockets on the same side don't all fly identically.
            double jitterAngle = (level.f_46441_.m_188501_() - 0.5) * Math.PI * 0.5; // up to ±45°
            Vec3 lateral = side.m_82490_(lateralSign);
            // Shrink the sideways part by cos(jitterAngle) for variety.
            double cos = Math.cos(jitterAngle);
            // Sideways part plus 0.3 back and 0.3 down, then normalized. For travel (0,0,1), cos =
            // 1 and sign -1, the result is (1,-0.3,-0.3) normalized, about (0.92,-0.28,-0.28).
            // Lower cos tilts the rocket further back and down.
            Vec3 dir = lateral.m_82490_(cos).m_82549_(flatTravel.m_82490_(-0.3)).m_82520_(0, -0.3, 0).m_82541_();

            CraftedBlockBoltProjectile child = new CraftedBlockBoltProjectile(level, caster);
            child.configure(values, "bleedBlockVisual", "minecraft:magma_block");
            child.setImpactStats(
                    values.getFloat("bleedDamage", 3f),
                    values.getFloat("bleedRadius", 1.3f),
                    SpellMakerUtil.resolveParticle(values.getResourceLocation("bleedBurstParticle", "minecraft:crit"))
            );
            child.setGravity(bleedGravity);
            // Every rocket in a pulse starts at the core's position for that tick.
            child.m_6034_(point.f_82479_, point.f_82480_, point.f_82481_);
            child.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, bleedSpeed, 0f);
            level.m_7967_(child);
        }
    }

    private static Vec3 rotateAroundY(Vec3 v, double angleRad) {
        double cos = Math.cos(angleRad);
        double sin = Math.sin(angleRad);
        // Rotation about the Y axis that leaves y unchanged. A positive angle turns +Z toward +X:
        // (0,0,1) at 90° gives (1,0,0).
        return new Vec3(v.f_82479_ * cos + v.f_82481_ * sin, v.f_82480_, -v.f_82479_ * sin + v.f_82481_ * cos);
    }
}
