/*
 * Pulses a damage field around the caster's current location for a limited number of ticks. cast()
 * clamps the channel length to 1..200 and starts channelTick at age 0. channelTick reschedules
 * itself through DelayedTaskScheduler one tick at a time and calls pulse() whenever the age is a
 * multiple of the interval. Each pulse re-reads its settings, sends one particle burst, and
 * damages every entity gathered within the radius, with damage growing linearly by pulse index.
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
 * "Escalating Enrage Field" — a Channeling spell: pulses every {@code tickInterval} ticks for up
 * to {@code channelTicks} (capped at 200) ticks, damaging everything in {@code radius} around the
 * caster — and each successive pulse deals MORE damage than the last, since
 * {@code damageGrowthPerPulse} is added on top of the {@code baseDamagePerPulse} for every pulse
 * already fired this cast. The channel stops early if the caster dies.
 */
public class EscalatingEnrageFieldSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper bound applied in cast(), so one channel runs at most 200 channelTick calls.
     */
    private static final int MAX_CHANNEL_TICKS = 200;

    @Override public String id() { return "escalating_enrage_field"; }
    @Override public TemplateCategory category() { return TemplateCategory.CHANNELING; }
    @Override public String displayName() { return "Escalating Enrage Field"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> list = new ArrayList<>();

        // ── Mechanic-specific ────────────────────────────────────────
        list.addAll(List.of(
            ParamDef.particleParam("particle", "minecraft:flame", "Field Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
            ParamDef.intParam("channelTicks", 100, "Total Channel Duration (ticks, capped at 200)"),
            ParamDef.intParam("tickInterval", 15, "Ticks Between Each Pulse"),
            ParamDef.floatParam("radius", 5.0f, "Field Radius Around the Caster"),
            ParamDef.floatParam("baseDamagePerPulse", 2.0f, "Damage on the FIRST Pulse"),
            ParamDef.floatParam("damageGrowthPerPulse", 1.5f, "Extra Damage Added to EVERY Subsequent Pulse (cumulative, not reset)"),
            ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
            ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
            ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));

        // ── Shared: 1 particle slot + spell-only ─────────────────────
        list.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:flame"));
        list.addAll(SpellMakerUtil.spellOnlyParams());

        return list;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // Clamped to 1..200: a requested 500 becomes 200, and 0 or a negative value becomes 1,
        // which still allows the pulse at age 0.
        int channelTicks = Math.min(MAX_CHANNEL_TICKS, Math.max(1, values.getInt("channelTicks", 100)));
        channelTick(level, caster, values, 0, channelTicks);
    }

    private void channelTick(ServerLevel level, LivingEntity caster, ParamValues values, int age, int channelTicks) {
        // The loop ends without rescheduling when the caster fails m_6084_ or the age reaches
        // channelTicks. The last possible pulse is therefore at age channelTicks - 1.
        if (!caster.m_6084_() || age >= channelTicks) return;
        // The interval is re-read each tick and floored at 1, which avoids a division by zero in
        // the modulo and division below.
        int interval = Math.max(1, values.getInt("tickInterval", 15));
        if (age % interval == 0) {
            // Pulses fire at ages 0, interval, 2 × interval and so on. With the defaults of 100
            // and 15 that means ages 0 to 90: seven pulses with indices 0 to 6.
            int pulseIndex = age / interval;
            pulse(level, caster, values, pulseIndex);
        }
        DelayedTaskScheduler.schedule(() -> channelTick(level, caster, values, age + 1, channelTicks), 1);
    }

    private void pulse(ServerLevel level, LivingEntity caster, ParamValues values, int pulseIndex) {
        // The centre is read at pulse time, so the field follows the caster as it moves.
        Vec3 center = caster.m_20182_();
        float radius = values.getFloat("radius", 5.0f);
        float baseDamage = values.getFloat("baseDamagePerPulse", 2.0f);
        float growth = values.getFloat("damageGrowthPerPulse", 1.5f);
        // With the defaults of 2 and 1.5, pulse 0 deals 2, pulse 1 deals 3.5 and pulse 6 deals 11.
        // A negative growth value would shrink the damage instead.
        float damage = baseDamage + growth * pulseIndex;
        String school = values.getString("school", "irons_spellbooks:fire");
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:flame"));
        // A particle that fails to resolve only skips the burst; damage is still applied.
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + 0.2, center.f_82481_, values, particle);
        }
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, radius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
        }
    }
}
