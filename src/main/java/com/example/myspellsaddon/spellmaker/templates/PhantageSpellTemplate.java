/*
 * Implements a channelled beam spell. cast() clamps the channel length to 1..200 and starts
 * channelTick(), which reschedules itself every tick and fires a pulse whenever its age is a
 * multiple of tickInterval. Each pulse reads focusedModeEnabled to choose between one beam with
 * multiplied damage and a horizontal fan of beams. Both paths end in fireBeamLine(), which draws
 * particles and damages living entities along a line. The spread path shares one set across all
 * its beams, so an entity is damaged at most once per pulse.
 */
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

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The Phantage: a channelled beam spell. Every {@code tickInterval} ticks of
 * the channel it fires either:
 *
 * <ul>
 *   <li><b>Focused mode:</b> one condensed beam along the caster's look
 *       direction, dealing {@code damagePerPulse} multiplied by
 *       {@code focusedDamageMultiplier}.</li>
 *   <li><b>Spread mode:</b> {@code beamCount} beams fanned horizontally
 *       across {@code spreadAngleDegrees}, each dealing
 *       {@code damagePerPulse}; a target is hit at most once per pulse.</li>
 * </ul>
 *
 * Channel duration is capped at 200 ticks and the spread beam count at 9.
 * Each channel tick reschedules itself through {@code channelTick}.
 */
public class PhantageSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "phantage"; }
    @Override public TemplateCategory category() { return TemplateCategory.LASER; }
    @Override public String displayName() { return "The Phantage"; }

    /** Caps on channel length and on the number of spread beams. */
    private static final int MAX_CHANNEL_TICKS = 200;
    private static final int MAX_BEAM_COUNT = 9;

    @Override
    public List<ParamDef> params() {
        List<ParamDef> list = new ArrayList<>(List.of(
                ParamDef.boolParam("focusedModeEnabled", false,
                        "Focused Mode (ADS): One Condensed Beam Instead of the 5-Wide Spread"),
                ParamDef.particleParam("beamParticle", "minecraft:electric_spark", "Beam Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.intParam("channelTicks", 100, "Total Channel Duration (ticks, capped at 200)"),
                ParamDef.intParam("tickInterval", 4, "Ticks Between Each Beam Pulse"),
                ParamDef.floatParam("range", 14.0f, "Beam Range"),
                ParamDef.floatParam("thickness", 0.4f, "Beam Collision Thickness"),
                ParamDef.floatParam("spawnOffset", 0.6f, "Blocks Ahead of the Caster's Eyes Each Beam Starts"),
                ParamDef.intParam("beamCount", 5, "Beams in Spread Mode (real weapon: 5, capped at 9)"),
                ParamDef.floatParam("spreadAngleDegrees", 50.0f, "Total Horizontal Spread Angle in Spread Mode"),
                ParamDef.floatParam("damagePerPulse", 1.0f, "Damage Per Beam Per Pulse in Spread Mode"),
                ParamDef.floatParam("focusedDamageMultiplier", 4.0f, "Damage Multiplier Per Pulse in Focused Mode"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        list.addAll(SpellMakerUtil.spellOnlyParams());
        return list;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        int channelTicks = Math.min(MAX_CHANNEL_TICKS, Math.max(1, values.getInt("channelTicks", 100)));
        channelTick(level, caster, values, 0, channelTicks);
    }

    private void channelTick(ServerLevel level, LivingEntity caster, ParamValues values,
                             int age, int channelTicks) {
        // Ends the chain when the caster fails the m_6084_ check or the clamped length is reached.
        // With 100 ticks, the last call runs at age 99.
        if (!caster.m_6084_() || age >= channelTicks) return;
        int tickInterval = Math.max(1, values.getInt("tickInterval", 4));
        // With an interval of 4 over 100 ticks, pulses fire at ages 0, 4, …, 96: 25 pulses, the
        // first on the cast tick itself.
        if (age % tickInterval == 0) {
            // The mode is read on every pulse rather than once per cast.
            if (values.getBoolean("focusedModeEnabled", false)) {
                pulseFocused(level, caster, values);
            } else {
                pulseSpread(level, caster, values);
            }
        }
        DelayedTaskScheduler.schedule(() -> channelTick(level, caster, values, age + 1, channelTicks), 1);
    }

    /** One condensed beam straight ahead, dealing multiplied damage. */
    private void pulseFocused(ServerLevel level, LivingEntity caster, ParamValues values) {
        // The beam starts spawnOffset blocks ahead of the eyes along the full look vector, pitch
        // included. It ends range blocks beyond that, so with the defaults the far end is 14.6
        // blocks from the eyes.
        Vec3 from = caster.m_146892_().m_82549_(caster.m_20154_().m_82490_(values.getFloat("spawnOffset", 0.6f)));
        Vec3 to = from.m_82549_(caster.m_20154_().m_82490_(values.getFloat("range", 14.0f)));
        // The multiplier is floored at 1, so focused mode never deals less than one spread beam.
        // With the defaults, 1.0 × 4.0 gives 4 damage per pulse.
        float damage = values.getFloat("damagePerPulse", 1.0f) * Math.max(1.0f, values.getFloat("focusedDamageMultiplier", 4.0f));
        fireBeamLine(level, caster, values, from, to, damage);
    }

    /**
     * {@code beamCount} beams fanning out horizontally, centered on the
     * caster's facing direction, rotated around the vertical (Y) axis.
     */
    private void pulseSpread(ServerLevel level, LivingEntity caster, ParamValues values) {
        Vec3 look = caster.m_20154_();
        float spawnOffset = values.getFloat("spawnOffset", 0.6f);
        Vec3 from = caster.m_146892_().m_82549_(look.m_82490_(spawnOffset));
        float range = values.getFloat("range", 14.0f);
        // Beam count is clamped to 1..9.
        int beamCount = Math.min(MAX_BEAM_COUNT, Math.max(1, values.getInt("beamCount", 5)));
        float spreadDeg = values.getFloat("spreadAngleDegrees", 50.0f);
        float damage = values.getFloat("damagePerPulse", 1.0f);

        // Offsets are centred on zero. For 5 beams, startOffset is -2, so the offsets run -2, -1,
        // 0, 1, 2.
        double startOffset = -(beamCount - 1) / 2.0;
        Set<LivingEntity> hitThisPulse = new HashSet<>();
        for (int i = 0; i < beamCount; i++) {
            // Each step is spreadDeg/(beamCount-1) degrees, so 50° and 5 beams give -25, -12.5, 0,
            // 12.5 and 25. A single beam uses 0, which avoids dividing by zero.
            double angleDeg = (startOffset + i) * (beamCount <= 1 ? 0 : spreadDeg / (beamCount - 1));
            // Rotation is about Y only, so a pitched look keeps its vertical component and the fan
            // tilts with the view.
            Vec3 dir = rotateAroundY(look, Math.toRadians(angleDeg));
            Vec3 to = from.m_82549_(dir.m_82490_(range));
            // All beams share hitThisPulse, so an entity crossed by several overlapping beams near
            // the origin takes damage only once.
            fireBeamLine(level, caster, values, from, to, damage, hitThisPulse);
        }
    }

    /**
     * Overload without deduplication, used by focused mode, which fires a single beam.
     */
    private void fireBeamLine(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 from, Vec3 to, float damage) {
        fireBeamLine(level, caster, values, from, to, damage, null);
    }

    private void fireBeamLine(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 from, Vec3 to,
                              float damage, Set<LivingEntity> dedupe) {
        // Thickness is floored at 0.1.
        float thickness = Math.max(0.1f, values.getFloat("thickness", 0.4f));
        String school = values.getString("school", "irons_spellbooks:fire");
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("beamParticle", "minecraft:electric_spark"));
        if (particle != null) {
            // Particles are drawn before the target search, so the beam is shown even when it hits
            // nothing.
            SpellMakerUtil.spawnParticleLine(level, particle, from, to, 8);
        }
        for (LivingEntity target : SpellMakerUtil.gatherAlongLine(level, from, to, caster, thickness)) {
            // Set.add returns false for an entity already in the set, which skips it. With a null
            // set, every gathered entity is damaged.
            if (dedupe != null && !dedupe.add(target)) continue;
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
        }
    }

    private static Vec3 rotateAroundY(Vec3 v, double angleRad) {
        double cos = Math.cos(angleRad);
        double sin = Math.sin(angleRad);
        // Rotates about Y with x' = x·cos + z·sin and z' = -x·sin + z·cos, keeping y. For example,
        // (0,0,1) at 90° becomes (1,0,0), and an angle of 0 returns the vector unchanged.
        return new Vec3(v.f_82479_ * cos + v.f_82481_ * sin, v.f_82480_, -v.f_82479_ * sin + v.f_82481_ * cos);
    }
}
