package com.example.myspellsaddon.spellmaker.templates;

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

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Instead of placing hazards up front, this template watches every tick for an
 * entity to come within {@code triggerRadius} of the caster and, the moment one
 * does, erupts a whole ring of spikes around the caster.
 *
 * <p>Each spike is a frozen {@link FallingBlockEntity} prop spawned via
 * {@link SpellMakerUtil#spawnFrozenFallingBlockProp}. The spikes themselves
 * deal no damage; damage comes from a sweep along the line from the caster's
 * position to each spike's spot on the ring (see
 * {@link SpellMakerUtil#gatherAlongLine}), hitting each entity at most once per
 * eruption. All spikes are removed together by a single
 * {@link DelayedTaskScheduler} callback after {@code spikeLingerTicks}.</p>
 *
 * <p>Caps: {@link #MAX_SPIKE_COUNT} caps the placed ring size and
 * {@link #MAX_SPIKE_HEIGHT} caps vertical height per spike.</p>
 *
 * <p><b>Height Note:</b> {@code spikeHeight > 1} stacks that many independent
 * 1-block entities (capped at {@link #MAX_SPIKE_HEIGHT}) per ring position.</p>
 */
public class ReactiveSpikeWardSpellTemplate implements SpellMakerTemplate {

    private static final int MAX_SPIKE_COUNT = 16;
    private static final int MAX_SPIKE_HEIGHT = 5;

    @Override
    public String id() {
        return "reactive_spike_ward";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UTILITY;
    }

    @Override
    public String displayName() {
        return "Reactive Spike Ward";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("spikeBlockVisual", "minecraft:amethyst_block", "Spike Block Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Spike Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("triggerRadius", 4F, "Radius That Triggers the Retaliation"),
                ParamDef.floatParam("retaliateRadius", 5F, "Radius the Retaliation Actually Hits"),
                ParamDef.intParam("spikeCount", 10, "Spikes in the Retaliation Ring (capped at "
                        + MAX_SPIKE_COUNT + ")"),
                ParamDef.intParam("spikeHeight", 2, "Spike Height (capped at " + MAX_SPIKE_HEIGHT + ")"),
                ParamDef.intParam("spikeLingerTicks", 10, "How Long Each Spike Stays Up"),
                ParamDef.floatParam("collisionThickness", 1F, "Each Spike's Contact Sweep Thickness"),
                ParamDef.floatParam("damage", 6F, "Retaliation Damage"),
                ParamDef.intParam("retriggerCooldownTicks", 40, "Cooldown Before It Can Fire Again"),
                ParamDef.intParam("durationTicks", 200, "Total Ward Duration (ticks)")));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:crit"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }

        int duration = Math.max(1, values.getInt("durationTicks", 200));
        // Starts with rearmTick at 0, so the ward is armed on its first tick.
        watchTick(level, caster, values, 0, duration, 0);
    }

    /**
     * Checks for an entity in range once per tick while the ward is off
     * cooldown. When one is found, fires an eruption and keeps ticking with the
     * cooldown set to end {@code retriggerCooldownTicks} after the current tick,
     * so the ward rearms without any separate timer.
     */
    private void watchTick(ServerLevel level, LivingEntity caster, ParamValues values, int ticksSpent,
                           int durationTicks, int rearmTick) {
        // The ward exists only as this one-tick chain, so returning here ends it for good. Spikes
        // already placed are still removed by their own scheduled task.
        if (!caster.m_6084_() || ticksSpent >= durationTicks) {
            return;
        }

        // rearmTick holds the tick index at which the ward rearms, not a countdown. For
        // example, an eruption at tick 10 with a 40-tick cooldown blocks detection until tick 50.
        if (ticksSpent >= rearmTick) {
            float triggerRadius = values.getFloat("triggerRadius", 4F);
            List<LivingEntity> detected = SpellMakerUtil.gatherInRadius(level, caster.m_20182_(),
                    triggerRadius, caster);
            if (!detected.isEmpty()) {
                erupt(level, caster, values);
                // At least 1. With a value of 1, the ward is armed again on the very next tick.
                int retriggerCooldown = Math.max(1, values.getInt("retriggerCooldownTicks", 40));
                DelayedTaskScheduler.schedule(() -> watchTick(level, caster, values, ticksSpent + 1,
                        durationTicks, ticksSpent + retriggerCooldown), 1);
                return;
            }
        }

        DelayedTaskScheduler.schedule(() -> watchTick(level, caster, values, ticksSpent + 1,
                durationTicks, rearmTick), 1);
    }

    private void erupt(ServerLevel level, LivingEntity caster, ParamValues values) {
        Vec3 casterPos = caster.m_20182_();
        // The ring holds 3 to MAX_SPIKE_COUNT spikes, whatever spikeCount asks for.
        int spikeCount = Math.min(MAX_SPIKE_COUNT, Math.max(3, values.getInt("spikeCount", 10)));
        int spikeHeight = Math.min(MAX_SPIKE_HEIGHT, Math.max(1, values.getInt("spikeHeight", 2)));
        float retaliateRadius = values.getFloat("retaliateRadius", 5F);
        // A floor of 0.1 keeps the sweep thickness above zero.
        float collisionThickness = Math.max(0.1F, values.getFloat("collisionThickness", 1F));
        float damage = values.getFloat("damage", 6F);
        String school = values.getString("school", "irons_spellbooks:evocation");
        BlockState state = resolveState(values);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:crit"));

        List<FallingBlockEntity> placed = new ArrayList<>();
        Set<LivingEntity> damaged = new HashSet<>();
        for (int i = 0; i < spikeCount; i++) {
            // Spikes are spaced evenly around the ring. With 10 spikes they sit 36 degrees apart.
            double angle = Math.PI * 2.0 * i / spikeCount;
            Vec3 landing = casterPos.m_82520_(Math.cos(angle) * retaliateRadius, 0.0,
                    Math.sin(angle) * retaliateRadius);
            Vec3 ground = groundSnap(level, caster, landing);
            BlockPos base = BlockPos.m_274561_(ground.f_82479_, ground.f_82480_, ground.f_82481_);

            for (int h = 0; h < spikeHeight; h++) {
                // Every level of the stack is a separate entity. All of them go into placed so the
                // single cleanup task can remove them.
                placed.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level, base.m_6630_(h), state));
            }

            if (particle != null) {
                // The burst sits at the top of the spike stack.
                SpellMakerUtil.sendParticleBurst(level, ground.f_82479_, ground.f_82480_ + spikeHeight,
                        ground.f_82481_, values, particle);
            }

            // The sweep runs from the caster to the unsnapped landing point at the caster's
            // height. Entities between two spokes of the ring can therefore be missed.
            for (LivingEntity victim : SpellMakerUtil.gatherAlongLine(level, casterPos, landing,
                    caster, collisionThickness)) {
                // The damaged set lives for one eruption only. An entity crossed by several lines,
                // for example near the caster where they meet, is hurt once here, but a later
                // eruption can hit it again.
                if (damaged.add(victim)) {
                    SpellMakerUtil.applyDamage(level, caster, caster, victim, damage, school, values);
                }
            }
        }

        int spikeLinger = Math.max(1, values.getInt("spikeLingerTicks", 10));
        // One task removes the whole eruption's spikes together, at least one tick after they
        // appear.
        DelayedTaskScheduler.schedule(() -> placed.forEach(Entity::m_146870_), spikeLinger);
    }

    /** Downward raycast to snap a placed spike's base onto the actual ground. */
    private static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 above) {
        // Casts from 2 blocks above down to 8 below the ring point. A point at height 64 is
        // searched from 66 down to 56. On a miss, the unsnapped point is used.
        HitResult ground = level.m_45547_(new ClipContext(above.m_82520_(0.0, 2.0, 0.0),
                above.m_82520_(0.0, -8.0, 0.0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        return ground.m_6662_() != HitResult.Type.MISS ? ground.m_82450_() : above;
    }

    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation(
                "spikeBlockVisual", "minecraft:amethyst_block"));
        Block block = Block.m_49814_(item);
        // An item with no block form maps to f_50016_, so a fixed block is used instead to give
        // the spike a state.
        if (block == Blocks.f_50016_) {
            block = Blocks.f_152490_;
        }
        return block.m_49966_();
    }

}
