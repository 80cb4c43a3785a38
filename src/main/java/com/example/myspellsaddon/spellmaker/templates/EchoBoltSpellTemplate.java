/*
 * Defines the "echo_bolt" template. cast fixes one aim point and calls detonate for the first
 * blast. detonate damages everything in range, then, unless the echo limit is reached, schedules
 * itself again after the interval with reduced damage and the next index. The point, caster and
 * values stay the same through the whole chain; only damage and echoIndex change between calls.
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

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Echo Bolt — a blast detonates immediately at the targeted aim-point
 * (see {@link SpellMakerUtil#getTargetedPoint}). After each interval a
 * further blast fires at the same point, its damage multiplied by
 * {@code echoFalloff}, until {@code echoCount} echoes have fired (capped
 * at 12). Echoes are deferred through {@link DelayedTaskScheduler}, and
 * the chain stops if the caster dies.
 */
public class EchoBoltSpellTemplate implements SpellMakerTemplate {
    /**
     * Upper bound on echoCount; together with the first blast, at most 13 blasts fire per cast.
     */
    private static final int MAX_ECHOES = 12;

    @Override public String id() { return "echo_bolt"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Echo Bolt"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
            ParamDef.particleParam("particle", "minecraft:sonic_boom", "Blast Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
            ParamDef.floatParam("aimRange", 20f, "Aim Range"),
            ParamDef.floatParam("blastRadius", 2.5f, "Blast Radius"),
            ParamDef.floatParam("damage", 10f, "First Blast Damage"),
            ParamDef.intParam("echoCount", 4, "Number of Echoes (capped at 12)"),
            ParamDef.intParam("echoIntervalTicks", 12, "Ticks Between Echoes"),
            ParamDef.floatParam("echoFalloff", 0.7f, "Damage Multiplier Per Echo"),
            ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
            ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
            ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:sonic_boom"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // The point is computed once, so every echo lands on the same spot even if the caster
        // moves or turns.
        Vec3 point = SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("aimRange", 20f));
        // Clamped into 0..12. A value of 0 leaves only the first blast, and negatives are treated
        // as 0.
        int echoCount = Math.min(MAX_ECHOES, Math.max(0, values.getInt("echoCount", 4)));
        // The first blast uses index 0 and the unscaled damage parameter.
        detonate(level, caster, values, point, values.getFloat("damage", 10f), 0, echoCount);
    }

    private void detonate(ServerLevel level, LivingEntity caster, ParamValues values,
                          Vec3 point, float damage, int echoIndex, int echoCount) {
        if (!caster.m_6084_()) return; // whole chain dies with its caster

        float radius = values.getFloat("blastRadius", 2.5f);
        String school = values.getString("school", "irons_spellbooks:evocation");
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
            values.getResourceLocation("particle", "minecraft:sonic_boom"));

        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, point.f_82479_, point.f_82480_ + 0.5, point.f_82481_, values,
                particle);
        }
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, point, radius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
        }

        // Index 0 is the first blast and indexes 1..echoCount are echoes, so echoCount + 1 blasts
        // fire in total (5 with the defaults).
        if (echoIndex >= echoCount) return;

        // Damage is multiplied by the falloff once per echo. With the defaults 10 and 0.7 the
        // blasts deal 10, 7, 4.9, 3.43 and 2.401. A falloff above 1 makes each echo stronger.
        float nextDamage = damage * values.getFloat("echoFalloff", 0.7f);
        // At least 1 tick. With the default 12, the last of four echoes fires 48 ticks after the
        // cast.
        int interval = Math.max(1, values.getInt("echoIntervalTicks", 12));
        DelayedTaskScheduler.schedule(
            () -> detonate(level, caster, values, point, nextDamage, echoIndex + 1, echoCount),
            interval
        );
    }
}
