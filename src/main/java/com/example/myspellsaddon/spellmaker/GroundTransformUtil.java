package com.example.myspellsaddon.spellmaker;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Ground patches that grow on the floor, hold, then give the floor back. */
public final class GroundTransformUtil {
    private GroundTransformUtil() {
    }

    /** Called on each pulse of a patch with its centre, its radius grown so far and its age in ticks. */
    @FunctionalInterface
    public interface Pulse {
        void pulse(ServerLevel level, LivingEntity caster, Vec3 center, float radius, int age);
    }

    private record Spot(BlockPos pos, double distance) {
    }

    /** The block under the patches on one position, and the blocks of the live patches there, oldest first. */
    private static final class Layers {
        final BlockState original;
        final List<BlockState> states = new ArrayList<>();

        Layers(BlockState original) {
            this.original = original;
        }
    }

    // Per level, the positions that live patches hold, so overlapping patches give back the block under them all.
    private static final Map<ServerLevel, Map<BlockPos, Layers>> HELD = new WeakHashMap<>();

    /**
     * Grows a patch of the state on the floor around the centre, holds it, then reverts it, pulsing meanwhile.
     * <p>The floor of a column is its highest solid block with a non-solid block above, searched from two blocks
     * above the centre's block down to three below; a column without one is left alone. The patch is the floors
     * (taken at the cast) whose column middle lies within radius of the centre horizontally and that are not
     * already the state, nearest first, at most maxBlocks of them.
     * <p>By age in ticks (0 is the cast, then one a tick through DelayedTaskScheduler): growth step s of growSteps
     * comes at age (s - 1) * growIntervalTicks and sets the patch blocks within radius * s / growSteps; the full
     * patch holds for holdDurationTicks; at age (growSteps - 1) * growIntervalTicks + holdDurationTicks each block
     * it set that still shows the newest patch there gets back the block of the patch laid before, or, with no
     * patch left on it, the block that was there before any patch. A patch also takes floors that another live
     * patch holds. Pulses come at ages 0, pulseIntervalTicks, 2 * pulseIntervalTicks and so on while the age is
     * below that of the revert, each after the growth of its age, with the centre and the radius grown so far.
     * Counts and intervals below 1 count as 1.
     */
    public static void growHoldRevert(ServerLevel level, LivingEntity caster, Vec3 center, float radius,
                                      int maxBlocks, BlockState state, int growSteps, int growIntervalTicks,
                                      int holdDurationTicks, int pulseIntervalTicks, Pulse onPulse) {
        int steps = Math.max(1, growSteps);
        int growEvery = Math.max(1, growIntervalTicks);
        int pulseEvery = Math.max(1, pulseIntervalTicks);
        int end = (steps - 1) * growEvery + Math.max(1, holdDurationTicks);
        Map<BlockPos, Layers> held = HELD.computeIfAbsent(level, l -> new HashMap<>());
        List<Spot> patch = floorPatch(level, center, radius, maxBlocks, state, held);
        List<BlockPos> mine = new ArrayList<>();
        new Runnable() {
            private int age;
            private int placed;

            @Override
            public void run() {
                if (age >= end) {
                    for (BlockPos pos : mine) {
                        Layers layers = held.get(pos);
                        boolean shown = level.m_8055_(pos) == layers.states.get(layers.states.size() - 1);
                        layers.states.remove(layers.states.lastIndexOf(state));
                        if (layers.states.isEmpty()) held.remove(pos);
                        BlockState back = layers.states.isEmpty() ? layers.original
                                : layers.states.get(layers.states.size() - 1);
                        if (shown) level.m_7731_(pos, back, 3);
                    }
                    return;
                }
                float grown = radius * Math.min(steps, age / growEvery + 1) / steps;
                if (age % growEvery == 0) {
                    for (; placed < patch.size() && patch.get(placed).distance() <= grown; placed++) {
                        BlockPos pos = patch.get(placed).pos();
                        Layers layers = held.get(pos);
                        if (layers == null) {
                            BlockState was = level.m_8055_(pos);
                            if (was == state) continue;
                            held.put(pos, layers = new Layers(was));
                        }
                        layers.states.add(state);
                        mine.add(pos);
                        level.m_7731_(pos, state, 3);
                    }
                }
                if (age % pulseEvery == 0) onPulse.pulse(level, caster, center, grown, age);
                age++;
                DelayedTaskScheduler.schedule(this, 1);
            }
        }.run();
    }

    private static List<Spot> floorPatch(ServerLevel level, Vec3 center, float radius, int maxBlocks,
                                         BlockState state, Map<BlockPos, Layers> held) {
        List<Spot> spots = new ArrayList<>();
        int top = (int) Math.floor(center.f_82480_) + 2;
        for (int x = (int) Math.floor(center.f_82479_ - radius); x <= center.f_82479_ + radius; x++) {
            for (int z = (int) Math.floor(center.f_82481_ - radius); z <= center.f_82481_ + radius; z++) {
                double distance = Math.hypot(x + 0.5 - center.f_82479_, z + 0.5 - center.f_82481_);
                if (distance > radius) continue;
                for (int y = top; y >= top - 5; y--) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState floor = level.m_8055_(pos);
                    if (!floor.m_280296_() || level.m_8055_(pos.m_6630_(1)).m_280296_()) continue;
                    if (floor != state || held.containsKey(pos)) spots.add(new Spot(pos, distance));
                    break;
                }
            }
        }
        spots.sort(Comparator.comparingDouble(Spot::distance));
        return spots.subList(0, Math.min(spots.size(), Math.max(0, maxBlocks)));
    }
}
