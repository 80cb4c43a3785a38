/*
 * Keeps guard props orbiting the caster for a fixed duration through gyrateTick, which schedules
 * its own next call each tick via DelayedTaskScheduler. Two pieces of state are passed from call
 * to call: the list of props currently spawned, and a map from entity UUID to the tick of that
 * entity's last hit. On even ticks the guards are respawned at their new angles and the previous
 * props removed. On every tick, each guard position damages and pushes nearby entities that are
 * not on hit cooldown. When caster.m_6084_() is false or the duration ends, the carried props are
 * removed and the chain stops.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * "Gyration Guard": 1-3 guard points orbit the caster at a fixed radius for
 * the spell's duration. Each guard is drawn as a frozen falling-block prop
 * that is replaced every other tick at its new orbit position. Every tick,
 * any entity within collisionThickness of a guard is damaged and knocked
 * outward, subject to a per-entity hit cooldown.
 */
public class GyrationGuardSpellTemplate implements SpellMakerTemplate {
    /**
     * This is the upper bound on guardCount, and it is also shown in that parameter's label.
     */
    private static final int MAX_GUARDS = 3;

    public String id() {
        return "gyration_guard";
    }

    public TemplateCategory category() {
        return TemplateCategory.CHANNELING;
    }

    public String displayName() {
        return "Gyration Guard";
    }

    public List<ParamDef> params() {
        List<ParamDef> defs = new ArrayList<>(List.of(
                ParamDef.itemParam("guardBlockVisual", "minecraft:obsidian", "Guard Block Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Guard Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.intParam("guardCount", 2, "Orbiting Guard Blocks (capped at " + MAX_GUARDS + ")"),
                ParamDef.floatParam("orbitRadius", 3.0F, "Orbit Radius Around the Caster"),
                ParamDef.floatParam("spinSpeed", 8.0F, "Spin Speed (deg/tick)"),
                ParamDef.floatParam("collisionThickness", 1.1F, "Guard Block Contact Radius"),
                ParamDef.floatParam("damagePerContact", 5.0F, "Damage Per Contact"),
                ParamDef.floatParam("knockbackStrength", 1.2F, "Outward Knockback Strength"),
                ParamDef.intParam("hitCooldownTicks", 15, "Per-Entity Hit Cooldown (ticks)"),
                ParamDef.intParam("durationTicks", 140, "Total Duration (ticks)")
        ));
        defs.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:crit"));
        defs.addAll(SpellMakerUtil.spellOnlyParams());
        return defs;
    }

    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;

        // The duration is at least one tick; the initial call passes an empty prop list and an
        // empty hit map that every later call shares.
        int durationTicks = Math.max(1, params.getInt("durationTicks", 140));
        gyrateTick(level, caster, params, 0, durationTicks, new ArrayList<>(), new HashMap<>());
    }

    private void gyrateTick(ServerLevel level, LivingEntity caster, ParamValues params,
                            int tick, int durationTicks, List<FallingBlockEntity> activeGuards, Map<UUID, Integer> lastHitTick) {
        // On exit, the props carried in from the previous call are removed so none are left
        // standing after the spell ends.
        if (!caster.m_6084_() || tick >= durationTicks) {
            activeGuards.forEach(Entity::m_146870_);
            return;
        }

        // Clamped to 1..MAX_GUARDS, so a setting of 0 gives one guard and 5 gives three.
        int guardCount = Math.min(MAX_GUARDS, Math.max(1, params.getInt("guardCount", 2)));
        float orbitRadius = params.getFloat("orbitRadius", 3.0F);
        float spinSpeed = params.getFloat("spinSpeed", 8.0F);
        float collisionThickness = Math.max(0.1F, params.getFloat("collisionThickness", 1.1F));
        float damagePerContact = params.getFloat("damagePerContact", 5.0F);
        float knockbackStrength = params.getFloat("knockbackStrength", 1.2F);
        int hitCooldownTicks = Math.max(0, params.getInt("hitCooldownTicks", 15));
        String school = params.getString("school", "irons_spellbooks:evocation");

        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                params.getResourceLocation("particle", "minecraft:crit"));
        BlockState state = resolveState(params);
        // Recomputed every tick one block above the caster's position, so the orbit follows the
        // caster as it moves.
        Vec3 center = caster.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);

        // Replace the guard props every other tick.
        boolean refreshVisuals = tick % 2 == 0;
        // On odd ticks the incoming list is carried forward as is; on even ticks a fresh list
        // collects the newly spawned props.
        List<FallingBlockEntity> nextActiveGuards = activeGuards;
        if (refreshVisuals) {
            nextActiveGuards = new ArrayList<>();
        }

        for (int i = 0; i < guardCount; i++) {
            // The angle is the spin so far plus an even spacing offset; with 2 guards at speed 8,
            // tick 10 puts them at 80 and 260 degrees.
            double angle = Math.toRadians((tick * spinSpeed) + ((360.0D * i) / guardCount));
            Vec3 guardPos = center.m_82520_(Math.cos(angle) * orbitRadius, 0.0D, Math.sin(angle) * orbitRadius);

            if (refreshVisuals) {
                // The prop is placed at the BlockPos made from guardPos, while the collision check
                // below uses guardPos itself.
                FallingBlockEntity prop = SpellMakerUtil.spawnFrozenFallingBlockProp(
                        level, BlockPos.m_274561_(guardPos.f_82479_, guardPos.f_82480_, guardPos.f_82481_), state);
                nextActiveGuards.add(prop);
                if (particle != null) {
                    SpellMakerUtil.sendParticleBurst(level, guardPos.f_82479_, guardPos.f_82480_, guardPos.f_82481_, params, particle);
                }
            }

            // Collision check every tick, not just on visual refresh.
            for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, guardPos, collisionThickness, caster)) {
                // The cooldown is per entity across all guards: with 15 ticks, an entity hit at
                // tick 20 is not hit again by any guard before tick 35.
                Integer lastHit = lastHitTick.get(target.m_20148_());
                if (lastHit != null && tick - lastHit < hitCooldownTicks) continue;
                SpellMakerUtil.applyDamage(level, caster, caster, target, damagePerContact, school, params);
                // The push points from the orbit center toward the target, scaled to
                // knockbackStrength; the y passed to m_20334_ is the larger of the current
                // m_20184_ y and 0.3.
                Vec3 push = target.m_20182_().m_82546_(center).m_82541_().m_82490_(knockbackStrength);
                target.m_20334_(push.f_82479_, Math.max(target.m_20184_().f_82480_, 0.3D), push.f_82481_);
                lastHitTick.put(target.m_20148_(), tick);
            }
        }

        // Old props are removed only after their replacements exist, so the guards do not blink
        // out between refreshes.
        if (refreshVisuals) {
            activeGuards.forEach(Entity::m_146870_);
        }
        // A separate local is needed because nextActiveGuards is reassigned, so it cannot be
        // captured by the lambda.
        List<FallingBlockEntity> carry = refreshVisuals ? nextActiveGuards : activeGuards;
        DelayedTaskScheduler.schedule(
                () -> gyrateTick(level, caster, params, tick + 1, durationTicks, carry, lastHitTick), 1);
    }

    /**
     * Turns the guardBlockVisual item into a block default state, substituting Blocks.f_50080_
     * whenever Block.m_49814_ yields Blocks.f_50016_.
     */
    private static BlockState resolveState(ParamValues params) {
        Item item = SpellMakerUtil.resolveItem(
                params.getResourceLocation("guardBlockVisual", "minecraft:obsidian"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) block = Blocks.f_50080_;
        return block.m_49966_();
    }
}
