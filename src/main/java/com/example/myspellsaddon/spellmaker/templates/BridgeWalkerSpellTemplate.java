/*
 * Builds a plank bridge under the caster by running step once per tick through
 * DelayedTaskScheduler, with each call scheduling the next one and elapsed one higher. On ticks
 * where elapsed is a multiple of the strip interval, it lays a row of blocks one block down and
 * one unit ahead of the caster, spread sideways across the caster's horizontal facing. It also
 * schedules, per block, a task that puts back whatever it replaced after the strip lifetime. The
 * chain ends when elapsed reaches the duration or caster.m_6084_() is false, but restore tasks
 * already scheduled still run.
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

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Bridge Walker — places a temporary strip of plank blocks just ahead of and below the caster
 * at a fixed interval; each strip reverts to the original blocks after its lifetime.
 */
public class BridgeWalkerSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "bridge_walker"; }

    @Override public TemplateCategory category() { return TemplateCategory.MOVEMENT; }

    @Override public String displayName() { return "Bridge Walker"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("blockVisual", "minecraft:oak_planks", "Plank Block Visual"),
                ParamDef.intParam("durationTicks", 120, "How Long the Bridge Keeps Forming (ticks)"),
                ParamDef.intParam("plankIntervalTicks", 3, "Ticks Between Strips"),
                ParamDef.intParam("plankWidth", 3, "Strip Width in Blocks (1-5)"),
                ParamDef.intParam("plankLifetimeTicks", 40, "How Long Each Strip Lasts")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound-spell override takes the cast, nothing below runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Item visual = SpellMakerUtil.resolveItem(values.getResourceLocation("blockVisual", "minecraft:oak_planks"));
        Block block = Block.m_49814_(visual);
        // An item that maps to Blocks.f_50016_ falls back to Blocks.f_50705_, so the former is
        // never what the strip places.
        if (block == Blocks.f_50016_) block = Blocks.f_50705_;
        BlockState plankState = block.m_49966_();

        // Only the duration is read once, clamped to at least 1; interval, width and lifetime are
        // re-read from values on every step call.
        int durationTicks = Math.max(1, values.getInt("durationTicks", 120));
        step(level, caster, values, plankState, 0, durationTicks);
    }

    private void step(ServerLevel level, LivingEntity caster, ParamValues values, BlockState plankState, int elapsed, int durationTicks) {
        if (!caster.m_6084_() || elapsed >= durationTicks) return;

        int interval = Math.max(1, values.getInt("plankIntervalTicks", 3));
        // Example: interval 3 and duration 120 lay strips at elapsed 0, 3, ..., 117, which is 40
        // strips; the ticks in between only reschedule.
        if (elapsed % interval == 0) {
            // Width is clamped to 1..5, so 8 becomes 5 and 0 or a negative value becomes 1.
            int width = Math.max(1, Math.min(5, values.getInt("plankWidth", 3)));
            int lifetime = Math.max(1, values.getInt("plankLifetimeTicks", 40));

            Vec3 look = caster.m_20154_();
            Vec3 horizontal = new Vec3(look.f_82479_, 0, look.f_82481_);
            // Looking straight up or down leaves almost no horizontal part, so a fixed (0, 0, 1)
            // heading is used instead of a near-zero vector.
            if (horizontal.m_82556_() < 1.0E-4) horizontal = new Vec3(0, 0, 1);
            horizontal = horizontal.m_82541_();
            // Swapping the two horizontal components and negating one gives a vector perpendicular
            // to the heading in the horizontal plane, along which the columns are spaced one unit
            // apart.
            Vec3 side = new Vec3(-horizontal.f_82481_, 0, horizontal.f_82479_);

            Vec3 ahead = caster.m_20182_().m_82549_(horizontal.m_82490_(1.0D)).m_82520_(0, -1.0D, 0);
            int halfWidth = width / 2;
            // Columns run from -halfWidth up to width - halfWidth, so width 3 gives -1..1, three
            // columns, and width 4 gives -2..1, four.
            for (int w = -halfWidth; w < width - halfWidth; w++) {
                Vec3 spot = ahead.m_82549_(side.m_82490_(w));
                BlockPos blockPos = BlockPos.m_274561_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
                BlockState previous = level.m_8055_(blockPos);
                // Only positions where previous.m_280296_() does not hold are replaced; solid blocks
                // are left alone and get no revert task.
                if (previous.m_280296_()) continue;
                level.m_7731_(blockPos, plankState, 3);
                // The task captures this position's earlier state and writes it back only if the
                // block is still exactly plankState, so a block that replaced the plank in the
                // meantime is kept.
                DelayedTaskScheduler.schedule(() -> {
                    if (level.m_8055_(blockPos) == plankState) {
                        level.m_7731_(blockPos, previous, 3);
                    }
                }, lifetime);
            }
        }
        // Scheduled on every tick, whether or not a strip was laid, so elapsed counts ticks since
        // the cast.
        DelayedTaskScheduler.schedule(() -> step(level, caster, values, plankState, elapsed + 1, durationTicks), 1);
    }
}
