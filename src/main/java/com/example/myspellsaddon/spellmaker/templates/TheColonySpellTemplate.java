/*
 * Throws an arcing block projectile that either explodes on a direct entity hit or, on any other
 * impact, turns into a chasing bomb. cast sets up the CraftedBlockBoltProjectile with its impact
 * stats, gravity and trail, plus two callbacks that share a one-element flag. The impact callback
 * spawns the bug only if the direct-hit callback has not already set that flag. spawnColonyBug
 * creates a zombie whose goals are replaced by SummonAggroNearbyGoal, plus a block display that
 * rides above it, and then starts chaseTick. chaseTick reschedules itself every tick and keeps the
 * display on the bug. It paths toward the bug's target and, when the bug gets close, runs out of
 * time or the caster dies, calls detonateBug, which damages everything in radius and removes both
 * entities.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.entity.ai.SummonAggroNearbyGoal;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * "The Colony"-style grenade: launches an arcing crafted-block projectile. If it hits an entity
 * directly, it explodes like a normal grenade. If it instead impacts terrain/a block, it spawns a
 * small crawler that chases a nearby enemy, carrying the crafted block on its back as a visual
 * only, and detonating on contact with that enemy.
 */
public class TheColonySpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "the_colony"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "The Colony"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("grenadeBlockVisual", "minecraft:iron_block", "Grenade Block Visual"),
                ParamDef.particleParam("trailParticle", "minecraft:smoke", "Grenade Trail Particle"),
                ParamDef.particleParam("burstParticle", "minecraft:explosion", "Detonation Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("launchSpeed", 1.2f, "Launch Speed (blocks/tick)"),
                ParamDef.floatParam("gravity", 0.05f, "Grenade Arc Gravity"),
                ParamDef.floatParam("directHitDamage", 12f, "Damage on a Direct Entity Hit"),
                ParamDef.floatParam("directHitRadius", 2.5f, "AoE Radius on a Direct Entity Hit"),
                ParamDef.floatParam("bugSearchRadius", 16f, "How Far the Bug Can Detect a Target to Chase"),
                ParamDef.floatParam("bugChaseSpeed", 1.1f, "Bug Movement Speed Multiplier"),
                ParamDef.floatParam("bugDetonateRange", 1.5f, "Distance to Its Target at Which It Detonates"),
                ParamDef.intParam("bugMaxLifetimeTicks", 200, "Max Time the Bug Chases Before Giving Up and Detonating Anyway"),
                ParamDef.floatParam("bugRideHeight", 0.55f, "How High the Carried Block Rides Above the Bug"),
                ParamDef.floatParam("bugDetonateDamage", 14f, "Detonation Damage When the Bug Reaches Its Target"),
                ParamDef.floatParam("bugDetonateRadius", 3.0f, "Detonation Radius When the Bug Reaches Its Target"),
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

        Vec3 dir = caster.m_20154_();
        // The launch point is half a block ahead of the caster's m_146892_ position along dir, so
        // the projectile starts clear of the caster.
        Vec3 origin = caster.m_146892_().m_82549_(dir.m_82490_(0.5));

        // Speed is floored at 0.05 and gravity at 0, so a negative gravity value cannot make the
        // grenade curve upward.
        float speed = Math.max(0.05f, values.getFloat("launchSpeed", 1.2f));
        float gravity = Math.max(0f, values.getFloat("gravity", 0.05f));

        CraftedBlockBoltProjectile grenade = new CraftedBlockBoltProjectile(level, caster);
        grenade.configure(values, "grenadeBlockVisual", "minecraft:iron_block");
        grenade.setImpactStats(
                values.getFloat("directHitDamage", 12f),
                values.getFloat("directHitRadius", 2.5f),
                SpellMakerUtil.resolveParticle(values.getResourceLocation("burstParticle", "minecraft:explosion")));
        grenade.setGravity(gravity);
        grenade.setTrailParticle(SpellMakerUtil.resolveParticle(values.getResourceLocation("trailParticle", "minecraft:smoke")));

        // A direct entity hit skips the bug spawn on impact
        final boolean[] wasDirectHit = {false};
        grenade.setOnDirectHit((lvl, target) -> wasDirectHit[0] = true);
        grenade.setOnImpact(point -> {
            if (!wasDirectHit[0]) {
                spawnColonyBug(level, caster, values, point);
            }
        });

        grenade.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        // dir sets the direction and speed the magnitude; the 0f last argument adds no random
        // spread.
        grenade.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, speed, 0f);
        level.m_7967_(grenade);
    }

    private void spawnColonyBug(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 point) {
        Zombie bug = new Zombie(EntityType.f_20501_, level);
        // The bug faces a random yaw between 0 and 360 degrees.
        bug.m_7678_(point.f_82479_, point.f_82480_, point.f_82481_, level.f_46441_.m_188501_() * 360f, 0f);
        bug.m_6863_(true);
        bug.m_21530_();
        // The effect lasts 1000000 ticks at amplifier 0, with all three boolean flags false.
        bug.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 1000000, 0, false, false, false));

        // Clear all goals, then add the summon-aggro goal so it hunts a target near the caster
        bug.f_21346_.m_262460_(goal -> true);
        // After the clear, this priority-1 goal is the only one, and it gets the search radius and
        // the caster's m_20148_ value.
        bug.f_21346_.m_25352_(1, new SummonAggroNearbyGoal(bug,
                values.getFloat("bugSearchRadius", 16.0f), caster.m_20148_(), true));
        level.m_7967_(bug);

        // The crafted block follows the bug as a visual only
        BlockState state = resolveState(values);
        Display.BlockDisplay display = new Display.BlockDisplay(EntityType.f_268573_, level);
        SpellMakerUtil.setBlockDisplayState(display, state);
        float rideHeight = values.getFloat("bugRideHeight", 0.55f);
        // The display starts rideHeight above the impact point; chaseTick moves it to follow the
        // bug from then on.
        display.m_6034_(point.f_82479_, point.f_82480_ + rideHeight, point.f_82481_);
        level.m_7967_(display);

        // Floored at 1 so the lifetime check in chaseTick has a positive limit.
        int maxLifetimeTicks = Math.max(1, values.getInt("bugMaxLifetimeTicks", 200));
        chaseTick(level, caster, values, bug, display, 0, maxLifetimeTicks);
    }

    private void chaseTick(ServerLevel level, LivingEntity caster, ParamValues values,
                           Zombie bug, Display.BlockDisplay display, int age, int maxLifetimeTicks) {
        // If the bug is dead, the display is removed and the chain stops without a detonation.
        if (!bug.m_6084_()) {
            if (!display.m_213877_()) display.m_146870_();
            return;
        }

        float rideHeight = values.getFloat("bugRideHeight", 0.55f);
        // The display is moved before any exit below, so a detonation happens with the block at
        // the bug's last position.
        display.m_6034_(bug.m_20185_(), bug.m_20186_() + rideHeight, bug.m_20189_());

        // Detonates anyway once the caster dies or the lifetime ends; by default that is 200 ticks
        // after the bug spawns.
        if (!caster.m_6084_() || age >= maxLifetimeTicks) {
            detonateBug(level, caster, values, bug, display);
            return;
        }

        // With no target, or a dead one, the bug neither paths nor detonates this tick and simply
        // waits for the next.
        LivingEntity target = bug.m_5448_();
        if (target != null && target.m_6084_()) {
            // Path toward the target every 10 ticks
            if (age % 10 == 0) {
                // Paths are recomputed only on ages 0, 10, 20 …, and the speed multiplier is
                // floored at 0.1.
                double chaseSpeed = Math.max(0.1, values.getFloat("bugChaseSpeed", 1.1f));
                bug.m_21573_().m_5624_(target, chaseSpeed);
            }

            float detonateRange = values.getFloat("bugDetonateRange", 1.5f);
            // Example: with the default 1.5, a target 1.4 blocks away triggers the detonation this
            // tick.
            if (bug.m_20270_(target) <= detonateRange) {
                detonateBug(level, caster, values, bug, display);
                return;
            }
        }

        // Every tick that did not return above schedules the next one, so the chain ends only
        // through death, timeout or detonation.
        DelayedTaskScheduler.schedule(
                () -> chaseTick(level, caster, values, bug, display, age + 1, maxLifetimeTicks), 1);
    }

    private void detonateBug(ServerLevel level, LivingEntity caster, ParamValues values,
                             Zombie bug, Display.BlockDisplay display) {
        // The position is read before the bug is removed at the end of this method.
        Vec3 point = bug.m_20182_();
        float damage = values.getFloat("bugDetonateDamage", 14f);
        float radius = values.getFloat("bugDetonateRadius", 3.0f);
        String school = values.getString("school", "irons_spellbooks:fire");

        ParticleOptions burstParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("burstParticle", "minecraft:explosion"));
        if (burstParticle != null) {
            // 20 particles spread 0.4, 0.3, 0.4 around a point 0.3 above the bug, with speed 0.03.
            level.m_8767_(burstParticle, point.f_82479_, point.f_82480_ + 0.3, point.f_82481_, 20, 0.4, 0.3, 0.4, 0.03);
        }
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, point, radius, caster)) {
            // Every gathered target takes the full damage, however far inside the radius it is.
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
        }

        bug.m_146870_();
        // The removed check lets the display be cleaned up even if something else has already
        // removed it.
        if (!display.m_213877_()) display.m_146870_();
    }

    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation("grenadeBlockVisual", "minecraft:iron_block"));
        Block block = Block.m_49814_(item);
        // When the chosen item maps to Blocks.f_50016_, Blocks.f_50075_ is used instead; the
        // result is that block's default state.
        if (block == Blocks.f_50016_) block = Blocks.f_50075_;
        return block.m_49966_();
    }
}
