/*
 * cast flattens the caster's look to a ground direction and clips the dash end against blocks. It
 * then draws a particle line, damages the entities gathered along the segment, and moves the
 * caster with m_6021_. Finally it schedules sweepWave after waveDelayTicks, passing the same start
 * and end points. sweepWave runs once and does nothing if the caster fails m_6084_ by then.
 * Because the endpoints are captured at cast time, the wave follows the original path even if the
 * caster has moved since.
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Delayed Trailing Wave moves the caster dashDistance forward, stopping short of a wall, and damages
 * anything along the dash.
 * After a delay, a heavier wave sweeps the same segment.
 */
public class DelayedTrailingWaveSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "delayed_trailing_wave";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.COMBO;
    }

    @Override
    public String displayName() {
        return "Delayed Trailing Wave";
    }

    @Override
    public List<ParamDef> params() {
        // Unlike the other templates here, no particle slot params are appended, only the shared
        // spell-only ones.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("dashParticle", "minecraft:bubble", "Dash Particle"),
                ParamDef.particleParam("waveParticle", "minecraft:splash", "Wave Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("dashDistance", 8f, "Dash Distance"),
                ParamDef.floatParam("dashThickness", 1f, "Dash Contact Thickness"),
                ParamDef.floatParam("dashDamage", 4f, "Light Contact Damage During the Dash"),
                ParamDef.intParam("waveDelayTicks", 20, "Ticks Before the Wave Sweeps Back Along the Same Path"),
                ParamDef.floatParam("waveThickness", 3f, "Wave Width Along the Path"),
                ParamDef.floatParam("waveDamage", 14f, "Wave Damage"),
                ParamDef.intParam("waveSteps", 6, "Particle/Check Steps Along the Path for the Wave Sweep"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        Vec3 from = caster.m_20182_();
        // Only the horizontal look is used, so looking up or down still dashes along the ground; a
        // near-vertical look dashes along +Z.
        Vec3 forward = new Vec3(caster.m_20154_().f_82479_, 0, caster.m_20154_().f_82481_);
        // Normalizing makes dashDistance a distance in blocks along the ground, whatever the pitch
        // was.
        forward = forward.m_82556_() < 1e-4 ? new Vec3(0, 0, 1) : forward.m_82541_();
        float dashDistance = values.getFloat("dashDistance", 8f);
        Vec3 reach = from.m_82549_(forward.m_82490_(dashDistance));
        // The dash stops 0.3 short of the first block 1 block above its path, so the caster never
        // ends inside or beyond a wall.
        HitResult blockHit = level.m_45547_(new ClipContext(from.m_82520_(0, 1, 0), reach.m_82520_(0, 1, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        // On a hit, the point is lowered by 1 back to foot level and pulled back 0.3 along the
        // flat forward direction. Since both clip ends share one height, the end point keeps the
        // caster's starting y; a wall hit 5 blocks ahead gives an end 4.7 ahead.
        Vec3 to = blockHit.m_6662_() != HitResult.Type.MISS
                ? blockHit.m_82450_().m_82492_(0, 1, 0).m_82546_(forward.m_82490_(0.3)) : reach;

        ParticleOptions dashParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("dashParticle", "minecraft:bubble"));
        if (dashParticle != null)
            SpellMakerUtil.spawnParticleLine(level, dashParticle, from.m_82520_(0, 1, 0), to.m_82520_(0, 1, 0), 12);

        // A floor of 0.1 keeps the contact sweep from collapsing to zero width.
        float dashThickness = Math.max(0.1f, values.getFloat("dashThickness", 1f));
        float dashDamage = values.getFloat("dashDamage", 4f);
        String school = values.getString("school", "irons_spellbooks:evocation");

        // Targets are gathered and damaged before the caster moves, so the segment is measured
        // from the original position.
        for (LivingEntity target : SpellMakerUtil.gatherAlongLine(level, from, to, caster, dashThickness))
            SpellMakerUtil.applyDamage(level, caster, caster, target, dashDamage, school, values);

        caster.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);

        // Clamped to at least 1, so the wave always fires on a later tick, never within this call.
        int waveDelay = Math.max(1, values.getInt("waveDelayTicks", 20));
        DelayedTaskScheduler.schedule(() -> sweepWave(level, caster, values, from, to), waveDelay);
    }

    private void sweepWave(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 from, Vec3 to) {
        if (!caster.m_6084_()) return;

        // The wave has a floor of 0.5, separate from the dash's floor of 0.1.
        float waveThickness = Math.max(0.5f, values.getFloat("waveThickness", 3f));
        float waveDamage = values.getFloat("waveDamage", 14f);
        String school = values.getString("school", "irons_spellbooks:evocation");

        ParticleOptions waveParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("waveParticle", "minecraft:splash"));
        if (waveParticle != null)
            SpellMakerUtil.spawnParticleLine(level, waveParticle, from.m_82520_(0, 0.2, 0), to.m_82520_(0, 0.2, 0), Math.max(8, values.getInt("waveSteps", 6) * 3));

        // The set means each entity takes wave damage at most once, even if gatherAlongLine
        // returns it more than once. The dash above has no such guard.
        Set<LivingEntity> hit = new HashSet<>();
        for (LivingEntity target : SpellMakerUtil.gatherAlongLine(level, from, to, caster, waveThickness))
            if (hit.add(target))
                SpellMakerUtil.applyDamage(level, caster, caster, target, waveDamage, school, values);
    }
}
