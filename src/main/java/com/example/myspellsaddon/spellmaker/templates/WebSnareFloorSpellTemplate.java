/*
 * Builds a spell template that spreads a patch of blocks on the ground around an aimed point,
 * holds it, and damages creatures inside it while it is held. cast works out the target point and
 * the block state, clamps the growth and hold settings, and passes everything to
 * GroundTransformUtil.growHoldRevert. pulse is passed in as the callback, and it is the only place
 * where damage is dealt. Each pulse re-reads the particle, damage and school from the same
 * ParamValues the cast received.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.GroundTransformUtil;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Grows a patch of ground-snare blocks on the floor around the aim point, holds
 * the fully-grown patch for a bit, damages anything in it on every tick pulse,
 * then reverts the original blocks.
 */
public class WebSnareFloorSpellTemplate implements SpellMakerTemplate {

    // Caps on patch size and timing.
    private static final int MAX_DURATION_TICKS = 200;
    /**
     * This limit on how many blocks the patch may contain is passed straight to growHoldRevert. It
     * is not exposed as a parameter, so a large radius cannot raise it.
     */
    private static final int MAX_BLOCKS = 60;
    private static final int MAX_GROW_STEPS = 10;

    @Override public String id() { return "web_snare_floor"; }
    @Override public String displayName() { return "Web Snare Floor"; }
    @Override public TemplateCategory category() { return TemplateCategory.GROUND_EFFECTS; }

    @Override
    public List<ParamDef> params() {
        // The fixed entries are copied into an ArrayList because List.of returns an immutable
        // list, and the addAll calls below would fail on it.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("blockVisual", "minecraft:cobweb", "Ground Block Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Floor Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.floatParam("aimRange", 16f, "Aim Range"),
                ParamDef.floatParam("radius", 3.5f, "Patch Radius Once Fully Grown"),
                ParamDef.intParam("growSteps", 5, "Growth Steps From Seed to Full Patch (capped at " + MAX_GROW_STEPS + ")"),
                ParamDef.intParam("growIntervalTicks", 4, "Ticks Between Growth Steps"),
                ParamDef.intParam("durationTicks", 120, "Hold Duration After Fully Grown (capped at " + MAX_DURATION_TICKS + ")"),
                ParamDef.intParam("tickIntervalTicks", 25, "Ticks Between Damage Pulses"),
                ParamDef.floatParam("damage", 1.0f, "Damage Per Pulse"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:crit"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When a bound spell takes over, the method returns here, so no patch is grown and no
        // pulse callback is ever registered.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("aimRange", 16f));
        BlockState state = resolveState(values);
        float radius = values.getFloat("radius", 3.5f);
        // The step count is clamped to the range 1 to MAX_GROW_STEPS. For example, 0 becomes 1 and
        // 15 becomes 10.
        int growSteps = Math.min(MAX_GROW_STEPS, Math.max(1, values.getInt("growSteps", 5)));
        int growInterval = Math.max(1, values.getInt("growIntervalTicks", 4));
        // The hold duration is clamped the same way, so a requested 500 becomes 200 and 0 becomes
        // 1.
        int duration = Math.min(MAX_DURATION_TICKS, Math.max(1, values.getInt("durationTicks", 120)));
        // Both intervals have a floor of 1 but no upper limit, so a very large value can mean the
        // effect happens rarely or not at all during the hold.
        int tickInterval = Math.max(1, values.getInt("tickIntervalTicks", 25));
        // The callback ignores the age argument it receives. It also reuses the values captured
        // from this cast, so every pulse uses the same parameters.
        GroundTransformUtil.growHoldRevert(level, caster, center, radius, MAX_BLOCKS,
                state, growSteps, growInterval,
                duration, tickInterval,
                (lvl, c, pos, r, age) -> pulse(lvl, c, values, pos, r));
    }

    /**
     * The pulse runs at whatever position and radius growHoldRevert supplies. These may differ
     * from the center and radius computed in cast.
     */
    private void pulse(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 center, float radius) {
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:crit"));
        // resolveParticle can return null. In that case the burst is skipped, but damage is still
        // applied.
        if (particle != null) {
            // The burst is raised 0.4 above the supplied center.
            SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + 0.4, center.f_82481_, values, particle);
        }
        float damage = values.getFloat("damage", 1.0f);
        String school = values.getString("school", "irons_spellbooks:nature");
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, radius, caster)) {
            // The caster is passed as both the first and second entity argument, and values is
            // forwarded so applyDamage can read any further settings it needs.
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
        }
    }

    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation("blockVisual", "minecraft:cobweb"));
        Block block = Block.m_49814_(item);
        // If the chosen item maps to Blocks.f_50016_, Blocks.f_50033_ is used instead, so the
        // patch always gets a block state.
        if (block == Blocks.f_50016_) block = Blocks.f_50033_;
        return block.m_49966_();
    }
}
