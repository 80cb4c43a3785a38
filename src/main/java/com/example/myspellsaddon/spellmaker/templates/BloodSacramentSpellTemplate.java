/*
 * Runs a self-rescheduling channel. cast starts channelTick at tick 0, and each tick drains health
 * and schedules the next tick 1 tick later through DelayedTaskScheduler. The running total of
 * health removed is carried as an argument rather than kept in a field. The chain ends when the
 * tick count reaches channelDurationTicks or when no more health can be taken, and release then
 * turns that total into a radius and damage. release damages the entities around the caster and
 * heals the caster a share of the damage. If the caster fails the liveness check mid-channel, the
 * chain stops and release never fires.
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
import net.minecraft.world.phys.AABB;

/**
 * A channeled blood-magic spell: for the duration of the channel the
 * caster sacrifices some of their own health each tick (accumulating
 * "life reserved"). On release, a damaging blast fires around the
 * caster — its radius grows with the percent of life reserved, and its
 * damage scales up with life reserved (damage-over-time mode uses its
 * own per-10 scaling). A percentage of the damage dealt is leeched
 * back to the caster.
 */
public class BloodSacramentSpellTemplate implements SpellMakerTemplate {

    /** Stop reserving life once health drops to this floor so the
     *  channel never self-kills the caster. */
    private static final float MIN_HEALTH_FLOOR = 1.0f;

    @Override
    public String id() { return "blood_sacrament"; }

    @Override
    public TemplateCategory category() { return TemplateCategory.UTILITY; }

    @Override
    public String displayName() { return "Blood Sacrament"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:soul", "Channel Particle"),
                ParamDef.particleParam("burstParticle", "minecraft:sweep_attack", "Release Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:blood", "School"),
                ParamDef.floatParam("minDamage", 21.0f, "Min Damage"),
                ParamDef.floatParam("maxDamage", 32.0f, "Max Damage"),
                ParamDef.floatParam("baseRadius", 2.0f, "Base Radius"),
                ParamDef.intParam("channelDurationTicks", 60, "Channel Duration (ticks)"),
                ParamDef.floatParam("reservePercentPerTick", 0.5f, "Life Reserved Per Tick (% of max health)"),
                ParamDef.floatParam("leechPercent", 0.02f, "Life Leeched As Damage Dealt (0-1)"),
                ParamDef.floatParam("moreDamagePer10Reserved", 0.8f, "More Hit Damage Per 10 Life Reserved"),
                ParamDef.floatParam("moreAilmentDamagePer10Reserved", 0.4f, "More DoT Damage Per 10 Life Reserved"),
                ParamDef.floatParam("radiusPerPercentReserved", 0.03f, "Radius (m) Per 1% Life Reserved"),
                ParamDef.boolParam("damageOverTime", false, "Deal As Damage Over Time (uses Ailment scaling)"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        // Adds one extra particle slot defaulting to the soul particle, plus the shared spell-only
        // parameters.
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:soul"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // Clamped to at least 1 so the tick loop stays defined.
        int channelDurationTicks = Math.max(1, values.getInt("channelDurationTicks", 60));
        // This value is not clamped. At 0 no health is taken and the starvation stop never
        // triggers, so the channel runs its full length and release sees a total of 0.
        float reservePercentPerTick = values.getFloat("reservePercentPerTick", 0.5f);
        ParticleOptions channelParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:soul"));
        // The first tick runs inside cast itself, starting with zero elapsed ticks and nothing
        // reserved.
        channelTick(level, caster, values, 0, 0.0f, channelDurationTicks, reservePercentPerTick, channelParticle);
    }

    private void channelTick(ServerLevel level, LivingEntity caster, ParamValues values,
                             int elapsedTicks, float totalReserved, int channelDurationTicks,
                             float reservePercentPerTick, ParticleOptions channelParticle) {
        // A caster who fails the liveness check ends the chain here, with no release and no blast.
        if (!caster.m_6084_()) return;
        float maxHealth = caster.m_21233_();
        // reservePercentPerTick is a percentage of max health.
        float reserveThisTick = maxHealth * (reservePercentPerTick / 100.0f);
        // Only health above the floor can be taken; at 1.05 health just 0.05 is drained this tick.
        float available = Math.max(0.0f, caster.m_21223_() - MIN_HEALTH_FLOOR);
        float actualReserve = Math.min(reserveThisTick, available);
        if (actualReserve > 0.0f) {
            caster.m_21153_(caster.m_21223_() - actualReserve);
            caster.f_19864_ = true;
        }
        // The total records what was actually removed, not what was requested, so ticks capped by
        // the floor add less.
        float newTotal = totalReserved + actualReserve;
        if (channelParticle != null) {
            SpellMakerUtil.sendParticleBurst(level, caster.m_20185_(), caster.m_20186_() + 0.1, caster.m_20189_(), values, channelParticle);
        }
        int nextElapsed = elapsedTicks + 1;
        // True once the floor blocks any drain although some was requested; this ends the channel
        // early.
        boolean starvedOut = actualReserve <= 0.0f && reserveThisTick > 0.0f;
        // With a duration of 60, ticks run for elapsed 0 to 59, which is 60 drains, before
        // release.
        if (nextElapsed < channelDurationTicks && !starvedOut) {
            DelayedTaskScheduler.schedule(() ->
                    channelTick(level, caster, values, nextElapsed, newTotal, channelDurationTicks, reservePercentPerTick, channelParticle), 1);
        } else {
            // release runs within the final tick, so it uses the caster's health and position at
            // that moment.
            release(level, caster, values, newTotal);
        }
    }

    private void release(ServerLevel level, LivingEntity caster, ParamValues values, float totalReserved) {
        float minDamage = values.getFloat("minDamage", 21.0f);
        float maxDamage = values.getFloat("maxDamage", 32.0f);
        float baseRadius = values.getFloat("baseRadius", 2.0f);
        float leechPercent = values.getFloat("leechPercent", 0.02f);
        float moreHitPer10 = values.getFloat("moreDamagePer10Reserved", 0.8f);
        float moreAilmentPer10 = values.getFloat("moreAilmentDamagePer10Reserved", 0.4f);
        float radiusPerPercent = values.getFloat("radiusPerPercentReserved", 0.03f);
        String school = values.getString("school", "irons_spellbooks:blood");
        boolean asDot = values.getBoolean("damageOverTime", false);
        int dotDurationTicks = values.getInt("dotDurationTicks", 60);
        int dotTickInterval = values.getInt("dotTickInterval", 10);
        ParticleOptions burstParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("burstParticle", "minecraft:sweep_attack"));

        float maxHealth = caster.m_21233_();
        // Uses max health at release time. For example, 6 reserved out of 20 is 30%, so the
        // default radius becomes 2 + 0.03 × 30 = 2.9.
        float percentReserved = maxHealth > 0 ? (totalReserved / maxHealth) * 100.0f : 0.0f;
        float radius = baseRadius + radiusPerPercent * percentReserved;
        // The random float lies in [0, 1), so the base damage falls between minDamage and
        // maxDamage.
        float baseDamage = minDamage + level.f_46441_.m_188501_() * (maxDamage - minDamage);
        // Scales on absolute life reserved, not on percent. For example, 6 reserved with the hit
        // factor 0.8 gives 1 + 0.8 × 0.6 = 1.48, so a roll of 25 becomes 37. DoT mode uses the
        // ailment factor instead.
        float moreMultiplier = 1.0f + (asDot ? moreAilmentPer10 : moreHitPer10) * (totalReserved / 10.0f);
        float finalDamage = baseDamage * moreMultiplier;

        if (burstParticle != null) {
            level.m_8767_(burstParticle, caster.m_20185_(), caster.m_20186_() + 0.2, caster.m_20189_(),
                    30, radius * 0.4, 0.3, radius * 0.4, 0.05);
        }
        // This is a cube of half-side radius around the caster's feet, so corner targets can be up
        // to radius × √3 away.
        AABB area = new AABB(
                caster.m_20185_() - radius, caster.m_20186_() - radius, caster.m_20189_() - radius,
                caster.m_20185_() + radius, caster.m_20186_() + radius, caster.m_20189_() + radius);
        float totalDealt = 0.0f;
        // Every entity in the box except the caster that passes the liveness check takes the same
        // finalDamage.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area,
                e -> e != caster && e.m_6084_())) {
            // Unlike the other calls, this overload takes explicit DoT arguments instead of the
            // whole ParamValues.
            SpellMakerUtil.applyDamage(level, caster, caster, target, finalDamage, school,
                    asDot, dotDurationTicks, dotTickInterval);
            // The tally adds the computed damage per target, regardless of how much health each
            // target actually lost.
            totalDealt += finalDamage;
        }
        // Heal a share of the total damage dealt across all targets hit.
        if (totalDealt > 0.0f && leechPercent > 0.0f) {
            // leechPercent is a fraction, unlike reservePercentPerTick. For example, three targets
            // at 37 each with 0.02 heal 111 × 0.02 = 2.22.
            caster.m_5634_(totalDealt * leechPercent);
        }
    }
}
