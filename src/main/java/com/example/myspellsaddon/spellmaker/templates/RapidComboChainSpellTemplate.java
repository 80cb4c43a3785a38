/*
 * Starts a combo when cast: cast finds the nearest living entity within range, clamps the hit
 * count and interval, and calls strike for hit index 0. Each strike works out its own damage and
 * particle from its index, applies the damage, and then schedules the next strike through
 * DelayedTaskScheduler. The caster, target, values and counters travel in the scheduled lambdas,
 * and the template keeps no per-cast fields.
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * A fast, automatically-chaining sequence of quick hits (8 max) on the nearest
 * target, the last being a bigger "finisher". Each successive strike deals a
 * little more damage than the last, so a longer combo hits harder right at the end.
 *
 * <p>All hits after the first are scheduled by a delayed chain from the
 * previous one rather than a loop. The chain re-validates the caster and
 * target every hit and silently stops if either is no longer alive.</p>
 */
public class RapidComboChainSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper bound for hitCount, applied in cast and also shown in that parameter's label.
     */
    private static final int MAX_HITS = 8;

    @Override
    public String id() {
        return "rapid_combo_chain";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.COMBO;
    }

    @Override
    public String displayName() {
        return "Rapid Combo Chain";
    }

    @Override
    public List<ParamDef> params() {
        // Copied into an ArrayList because List.of is immutable and the shared spell parameters
        // are appended next.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("hitParticle", "minecraft:crit", "Hit Particle"),
                ParamDef.particleParam("finisherParticle", "minecraft:sweep_attack", "Finisher Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("range", 4F, "Target Search Range"),
                ParamDef.intParam("hitCount", 3, "Number of Hits (capped at " + MAX_HITS + ")"),
                ParamDef.intParam("hitIntervalTicks", 5, "Ticks Between Hits"),
                ParamDef.floatParam("baseDamage", 3F, "Base Damage Per Hit"),
                ParamDef.floatParam("damageGrowthPerHit", 1F, "Extra Damage Added Each Successive Hit"),
                ParamDef.floatParam("finisherBonusDamage", 6F, "Bonus Damage on the Final Hit"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When a bound spell override handles the cast, no target search or strike happens.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }

        LivingEntity target = SpellMakerUtil.findNearestLiving(level, caster.m_20182_(),
                values.getFloat("range", 4F), caster);
        // With no entity in range nothing is struck and nothing is scheduled.
        if (target == null) {
            return;
        }

        // Clamped to between 1 and MAX_HITS. For example, 0 becomes 1 and 20 becomes 8.
        int hitCount = Math.min(MAX_HITS, Math.max(1, values.getInt("hitCount", 3)));
        // At least one tick between hits, so a zero or negative setting still spaces the strikes
        // out.
        int interval = Math.max(1, values.getInt("hitIntervalTicks", 5));
        strike(level, caster, values, target, 0, hitCount, interval);
    }

    private void strike(ServerLevel level, LivingEntity caster, ParamValues values, LivingEntity target,
                        int hitIndex, int hitCount, int interval) {
        // Checked before every hit, including the first. Returning here schedules nothing more, so
        // a dead caster or target ends the whole chain.
        if (!caster.m_6084_() || !target.m_6084_()) {
            return;
        }

        String school = values.getString("school", "irons_spellbooks:evocation");
        // With hitCount 1 the only hit is also the finisher and gets the bonus.
        boolean finisher = hitIndex == hitCount - 1;
        // Damage grows linearly with the index. With the defaults and 3 hits this gives 3, then 4,
        // then 5 + 6 = 11 on the finisher.
        float damage = values.getFloat("baseDamage", 3F) + values.getFloat("damageGrowthPerHit", 1F) * hitIndex;
        if (finisher) {
            damage += values.getFloat("finisherBonusDamage", 6F);
        }

        ResourceLocation particleId = values.getResourceLocation(finisher ? "finisherParticle" : "hitParticle",
                finisher ? "minecraft:sweep_attack" : "minecraft:crit");
        ParticleOptions particle = SpellMakerUtil.resolveParticle(particleId);
        if (particle != null) {
            // The finisher sends 14 particles and ordinary hits send 8, spread 0.3 around the
            // target's mid-height.
            int count = finisher ? 14 : 8;
            level.m_8767_(particle, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                    target.m_20189_(), count, 0.3, 0.3, 0.3, 0.03);
        }

        SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);

        // Only non-final hits schedule a follow-up, and each one carries hitIndex + 1. The chain
        // therefore runs at most hitCount strikes, each interval ticks apart.
        if (hitIndex + 1 < hitCount) {
            DelayedTaskScheduler.schedule(() -> strike(level, caster, values, target,
                    hitIndex + 1, hitCount, interval), interval);
        }
    }
}
