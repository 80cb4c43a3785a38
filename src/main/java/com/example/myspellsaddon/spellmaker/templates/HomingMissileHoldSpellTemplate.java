/*
 * Launches one steered projectile per cast at the nearest living entity found within seekRadius.
 * If no target is found, cast returns without spawning anything. Otherwise it builds a
 * CraftedBlockBoltProjectile in front of the caster's eyes, sets its visuals and impact stats,
 * shoots it at the target's mid-height and adds it to the level. steer then runs once per tick
 * through DelayedTaskScheduler, replacing the missile's velocity with a vector aimed straight at
 * the target. The chain ends without detonating if the missile has already been removed. It ends
 * with detonateNow when the caster or the target fails the check, or when age reaches the clamped
 * flight limit.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;
import com.example.myspellsaddon.spells.GenericTemplateSpell;

import io.redspace.ironsspellbooks.api.spells.CastType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Homing Missile (hold to cast). Each cast spawns a CraftedBlockBoltProjectile ahead of the
 * caster's eyes aimed at the nearest living entity within the seek radius, then re-steers it
 * every tick toward the target's mid-body. The missile detonates when the caster dies, the
 * target dies, or the flight time (capped at 100 ticks) runs out.
 */
public class HomingMissileHoldSpellTemplate implements SpellMakerTemplate {

    /**
     * Cap for maxFlightTicks: the default 60 is kept, while 150 becomes 100.
     */
    private static final int MAX_FLIGHT_TICKS = 100;

    @Override
    public String id() {
        return "homing_missile_hold";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.HOLD_TO_CAST;
    }

    @Override
    public String displayName() {
        return "Homing Missile (Hold to Cast)";
    }

    @Override
    public CastType castType() {
        return CastType.CONTINUOUS;
    }

    @Override
    public int maxHoldTicks() {
        return GenericTemplateSpell.HOLD_TO_CAST_MAX_TICKS;
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("missileBlockVisual", "minecraft:iron_block", "Missile Block Visual"),
                ParamDef.particleParam("trailParticle", "minecraft:smoke", "Missile Trail Particle"),
                ParamDef.particleParam("impactParticle", "minecraft:crit", "Impact Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("seekRadius", 16.0f, "Target Search Radius"),
                ParamDef.floatParam("spawnOffset", 0.6f, "Blocks Ahead of the Caster's Eyes Each Missile Spawns"),
                ParamDef.floatParam("missileSpeed", 1.0f, "Missile Homing Speed (blocks/tick)"),
                ParamDef.intParam("maxFlightTicks", 60, "Max Ticks a Missile Chases Before Giving Up (capped at 100)"),
                ParamDef.floatParam("burstRadius", 2.0f, "Missile Detonation AoE Radius"),
                ParamDef.floatParam("burstDamage", 5.0f, "Missile Detonation Damage")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }
        float seekRadius = values.getFloat("seekRadius", 16.0f);
        // The target is picked once here; steer keeps chasing this same entity even if a nearer
        // one turns up later.
        LivingEntity target = SpellMakerUtil.findNearestLiving(level, caster.m_20182_(), seekRadius, caster);
        if (target == null) {
            return;
        }
        Vec3 look = caster.m_20154_();
        float spawnOffset = values.getFloat("spawnOffset", 0.6f);
        // The spawn point is the eye position plus the look vector scaled by spawnOffset. With 0.6
        // and a level look direction, the missile starts 0.6 blocks ahead of the eyes.
        Vec3 origin = caster.m_146892_().m_82549_(look.m_82490_(spawnOffset));
        // Each cast call creates its own missile and its own steer chain, so missiles from
        // separate casts fly independently.
        CraftedBlockBoltProjectile missile = new CraftedBlockBoltProjectile(level, caster);
        missile.configure(values, "missileBlockVisual", "minecraft:iron_block");
        missile.setImpactStats(
                values.getFloat("burstDamage", 5.0f),
                values.getFloat("burstRadius", 2.0f),
                SpellMakerUtil.resolveParticle(values.getResourceLocation("impactParticle", "minecraft:crit")));
        missile.m_20242_(true);
        missile.setTrailParticle(SpellMakerUtil.resolveParticle(values.getResourceLocation("trailParticle", "minecraft:smoke")));
        missile.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        // The 0.05 floor keeps a zero or negative speed setting moving the missile; steer applies
        // the same floor.
        float speed = Math.max(0.05f, values.getFloat("missileSpeed", 1.0f));
        // The aim point is the target's position raised by half its height, so a target 1.8 tall
        // is aimed at +0.9. The origin is subtracted and the result normalised to a unit
        // direction.
        Vec3 initialDir = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(origin).m_82541_();
        // The initial shot uses the clamped speed with 0 as the last argument; steering takes over
        // on the same tick through steer at age 0.
        missile.m_6686_(initialDir.f_82479_, initialDir.f_82480_, initialDir.f_82481_, speed, 0.0f);
        level.m_7967_(missile);
        // Clamps to 1..100, so even a setting of 0 gives one steering tick before the timeout
        // detonation.
        int maxFlightTicks = Math.min(MAX_FLIGHT_TICKS, Math.max(1, values.getInt("maxFlightTicks", 60)));
        steer(level, caster, values, missile, target, 0, maxFlightTicks);
    }

    private void steer(ServerLevel level, LivingEntity caster, ParamValues values,
                       CraftedBlockBoltProjectile missile, LivingEntity target, int age, int maxFlightTicks) {
        // A missile that is already removed ends the chain here, without reaching either
        // detonateNow call.
        if (missile.m_213877_()) {
            return;
        }
        // The caster check runs before the timeout and target checks, but both branches end the
        // same way: detonation at the missile's current spot.
        if (!caster.m_6084_()) {
            missile.detonateNow(level);
            return;
        }
        if (age >= maxFlightTicks || !target.m_6084_()) {
            missile.detonateNow(level);
            return;
        }
        // Speed is read from values again on each tick, with the same 0.05 floor as cast.
        float speed = Math.max(0.05f, values.getFloat("missileSpeed", 1.0f));
        Vec3 pos = missile.m_20182_();
        Vec3 targetPos = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
        Vec3 toTarget = targetPos.m_82546_(pos);
        // When the missile sits almost exactly on the aim point, the velocity is left as it was
        // instead of normalising a near-zero vector.
        if (toTarget.m_82556_() > 1.0E-4) {
            // The velocity is replaced outright each tick with no turn limit, so the missile
            // always heads straight at the target's current mid-body.
            missile.m_20256_(toTarget.m_82541_().m_82490_(speed));
        }
        // age + 1 drives the maxFlightTicks timeout, and the same missile and target objects are
        // carried into every step.
        DelayedTaskScheduler.schedule(() -> steer(level, caster, values, missile, target, age + 1, maxFlightTicks), 1);
    }
}
