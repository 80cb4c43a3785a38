/*
 * Creates a ward that rotates block panels around the caster and damages and knocks back any
 * creature that comes close to a panel. cast starts a self-rescheduling whirlTick chain at age 0.
 * Each step reads the parameters again, works out the panel positions from the age and the spin
 * speed, checks for contacts, and schedules the next step. The chain carries two pieces of state
 * between steps: the list of spawned panel entities and a map from each creature's UUID to the age
 * at which it was last hit. The chain ends, and its panels are removed, once the caster check
 * fails or age reaches duration.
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
 * Orbits a ring of falling-block panels around the caster in a spin; any
 * entity touching a panel takes damage and is knocked outward.
 */
public class WhirlingPanelWardSpellTemplate implements SpellMakerTemplate {

    /**
     * This is the upper limit on panelCount. The panel height is not capped, so one refresh can
     * spawn up to MAX_PANELS times panelHeight entities.
     */
    private static final int MAX_PANELS = 8;

    @Override public String id() { return "whirling_panel_ward"; }
    @Override public String displayName() { return "Whirling Panel Ward"; }
    @Override public TemplateCategory category() { return TemplateCategory.UTILITY; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("panelBlockVisual", "minecraft:iron_block", "Panel Block Visual"),
                ParamDef.particleParam("particle", "minecraft:enchant", "Panel Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.intParam("panelCount", 4, "Orbiting Panels (capped at " + MAX_PANELS + ")"),
                ParamDef.floatParam("orbitRadius", 2.5f, "Orbit Radius Around the Caster"),
                ParamDef.intParam("panelHeight", 2, "Panel Column Height (blocks)"),
                ParamDef.floatParam("spinSpeed", 12f, "Spin Speed (deg/tick)"),
                ParamDef.floatParam("collisionThickness", 0.9f, "Panel Contact Thickness"),
                ParamDef.floatParam("damagePerContact", 3f, "Damage Per Contact"),
                ParamDef.floatParam("knockbackStrength", 0.5f, "Outward Knockback Strength"),
                ParamDef.intParam("hitCooldownTicks", 10, "Per-Entity Hit Cooldown (ticks)"),
                ParamDef.intParam("durationTicks", 100, "Total Ward Duration (ticks)")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:enchant"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        int duration = Math.max(1, values.getInt("durationTicks", 100));
        // The empty list and the map created here are the only instances the chain ever uses.
        // lastHit stays shared across every tick, which is how the cooldown persists.
        whirlTick(level, caster, values, 0, duration, new ArrayList<>(), new HashMap<>());
    }

    private void whirlTick(ServerLevel level, LivingEntity caster, ParamValues values, int age,
                           int duration, List<FallingBlockEntity> activePanels,
                           Map<UUID, Integer> lastHit) {
        // Removing activePanels via m_146870_ on exit cleans up whichever panel set was last
        // spawned, so no panels outlive the ward.
        if (!caster.m_6084_() || age >= duration) {
            activePanels.forEach(Entity::m_146870_);
            return;
        }

        // All parameters are read and clamped again on each tick rather than once in cast. The
        // results stay the same because the same ParamValues is passed along.
        int panelCount = Math.min(MAX_PANELS, Math.max(1, values.getInt("panelCount", 4)));
        float orbitRadius = values.getFloat("orbitRadius", 2.5f);
        int panelHeight = Math.max(1, values.getInt("panelHeight", 2));
        float spinSpeed = values.getFloat("spinSpeed", 12f);
        // The thickness becomes the contact radius, and it has a floor of 0.1 so the contact area
        // is never zero or negative.
        float thickness = Math.max(0.1f, values.getFloat("collisionThickness", 0.9f));
        float damage = values.getFloat("damagePerContact", 3f);
        float knockback = values.getFloat("knockbackStrength", 0.5f);
        // A cooldown of 0 allows the same creature to be hit on every tick it stays in contact.
        int cooldown = Math.max(0, values.getInt("hitCooldownTicks", 10));
        String school = values.getString("school", "irons_spellbooks:evocation");
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:enchant"));
        BlockState state = resolveState(values);
        // The center is taken from the caster each tick, so the ring follows the caster as it
        // moves.
        Vec3 center = caster.m_20182_();

        // Panel blocks are respawned every other tick; contact checks run every tick.
        boolean refreshVisual = age % 2 == 0;
        List<FallingBlockEntity> newPanels = new ArrayList<>();
        for (int i = 0; i < panelCount; i++) {
            // Each panel's angle is the spin angle plus an even share of 360 degrees. For example,
            // with 4 panels, spinSpeed 12 and age 3, panel 1 sits at 36 + 90 = 126 degrees.
            double angle = Math.toRadians(age * spinSpeed + 360.0 * i / panelCount);
            Vec3 panelPos = center.m_82520_(Math.cos(angle) * orbitRadius, 0.1, Math.sin(angle) * orbitRadius);
            if (refreshVisual) {
                // The block position comes from the panel's exact coordinates. Column blocks are
                // stacked upward from it one at a time with m_6630_.
                BlockPos basePos = BlockPos.m_274561_(panelPos.f_82479_, panelPos.f_82480_, panelPos.f_82481_);
                for (int h = 0; h < panelHeight; h++) {
                    newPanels.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level, basePos.m_6630_(h), state));
                }
                if (particle != null) {
                    SpellMakerUtil.sendParticleBurst(level, panelPos.f_82479_, panelPos.f_82480_ + panelHeight * 0.5, panelPos.f_82481_, values, particle);
                }
            }
            // The contact area is centered halfway up the panel column. Contact checks run on
            // every tick, even when the panels are not refreshed.
            for (LivingEntity target : SpellMakerUtil.gatherInRadius(level,
                    panelPos.m_82520_(0, panelHeight * 0.5, 0), thickness, caster)) {
                Integer last = lastHit.get(target.m_20148_());
                // A creature is skipped while fewer than cooldown ticks have passed since its last
                // hit. For example, if it was last hit at age 5 with cooldown 10, it is skipped at
                // age 12 and can be hit again at age 15.
                if (last != null && age - last < cooldown) continue;
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
                // The push points from the ward center to the target, scaled by knockback. Only
                // its x and z parts are used, together with a fixed 0.1 upward addition.
                Vec3 push = target.m_20182_().m_82546_(center).m_82541_().m_82490_(knockback);
                target.m_20256_(target.m_20184_().m_82520_(push.f_82479_, 0.1, push.f_82481_));
                // The hit is recorded under the target's UUID at the current age. Any later hit
                // must wait until the cooldown has passed counting from this age.
                lastHit.put(target.m_20148_(), age);
            }
        }
        List<FallingBlockEntity> nextPanels;
        // On refresh ticks the previous set is removed only after the new set has been spawned. On
        // other ticks the old set is carried forward, so each set stays in place for two ticks.
        if (refreshVisual) {
            activePanels.forEach(Entity::m_146870_);
            nextPanels = newPanels;
        } else {
            nextPanels = activePanels;
        }

        // The next step is scheduled with a delay of 1 and receives the same lastHit map plus
        // whichever panel list is now current.
        DelayedTaskScheduler.schedule(
                () -> whirlTick(level, caster, values, age + 1, duration, nextPanels, lastHit), 1);
    }

    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation("panelBlockVisual", "minecraft:iron_block"));
        Block block = Block.m_49814_(item);
        // If the chosen item maps to Blocks.f_50016_, the panels use Blocks.f_50075_ instead.
        if (block == Blocks.f_50016_) block = Blocks.f_50075_;
        return block.m_49966_();
    }
}
