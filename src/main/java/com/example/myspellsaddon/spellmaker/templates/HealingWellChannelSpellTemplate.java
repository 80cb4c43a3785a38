/*
 * Runs a self-rescheduling per-tick loop that heals nearby players. cast clamps the requested
 * duration to 1..200 and starts wellTick at age 0. Each wellTick call does that tick's work, then
 * uses DelayedTaskScheduler to run itself one tick later with age + 1. The chain stops when the
 * caster check at the top fails or age reaches the clamped duration. Particle bursts fire on every
 * 5th age and heals on every tickInterval-th age, both counted from 0, so the first of each lands
 * on the cast tick itself.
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * Healing Well Channel. While the caster stays alive, pulses healing to living players
 * within a box around the caster for a set duration, capped at 200 ticks.
 */
public class HealingWellChannelSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper bound for the clamped channelTicks: the default 100 passes through unchanged, while a
     * request of 500 becomes 200.
     */
    private static final int MAX_CHANNEL_TICKS = 200;

    @Override
    public String id() {
        return "healing_well_channel";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.CHANNELING;
    }

    @Override
    public String displayName() {
        return "Healing Well Channel";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:heart", "Well Particle"),
                ParamDef.intParam("channelTicks", 100, "Total Channel Duration (ticks, capped at 200)"),
                ParamDef.intParam("tickInterval", 20, "Ticks Between Each Heal Pulse"),
                ParamDef.floatParam("radius", 5.0f, "Heal Radius Around the Caster"),
                ParamDef.floatParam("healPerPulse", 1.0f, "Healing Per Pulse")));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:heart"));
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound-spell override reports that it handled the cast, the channel loop is
        // never started.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }
        // Clamps to 1..200. A value of 0 or below becomes 1, which gives a single tick at age 0
        // that still bursts and heals; 300 becomes 200.
        int channelTicks = Math.min(MAX_CHANNEL_TICKS,
                Math.max(1, values.getInt("channelTicks", 100)));
        wellTick(level, caster, values, 0, channelTicks);
    }

    private void wellTick(ServerLevel level, LivingEntity caster, ParamValues values,
                          int age, int channelTicks) {
        if (!caster.m_6084_() || age >= channelTicks) {
            return;
        }
        // Radius and particle are read from values again on every tick instead of being captured
        // once at cast.
        float radius = values.getFloat("radius", 5.0f);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:heart"));
        // A null particle skips only the burst; healing still runs.
        if (particle != null && age % 5 == 0) {
            SpellMakerUtil.sendParticleBurst(level, caster.m_20185_(), caster.m_20186_() + 0.5, caster.m_20189_(),
                    values, particle);
        }
        // The floor of 1 avoids a modulo by zero. With interval 20 and duration 100, heals land at
        // ages 0, 20, 40, 60 and 80, which is five pulses.
        int tickInterval = Math.max(1, values.getInt("tickInterval", 20));
        if (age % tickInterval == 0) {
            float healPerPulse = values.getFloat("healPerPulse", 1.0f);
            // The area is a cube of side 2 * radius centred on the caster's position, not a
            // sphere, so its corners reach farther than radius.
            AABB area = new AABB(caster.m_20185_() - radius, caster.m_20186_() - radius, caster.m_20189_() - radius,
                    caster.m_20185_() + radius, caster.m_20186_() + radius, caster.m_20189_() + radius);
            // Only Player entities are healed, and the filter applies the same check used on the
            // caster; a player caster inside the box heals too.
            for (Player player : level.m_6443_(Player.class, area, LivingEntity::m_6084_)) {
                player.m_5634_(healPerPulse);
            }
        }
        // age counts scheduled steps, so the loop covers channelTicks ticks in total.
        DelayedTaskScheduler.schedule(() -> wellTick(level, caster, values, age + 1, channelTicks), 1);
    }
}
