/*
 * Searches for the living entity nearest a point two blocks ahead of the caster's eyes. It then
 * teleports the caster behind that target and deals one multiplied strike. With no target it
 * teleports the caster straight along its look direction instead. Both paths call blinkParticles
 * with the starting position captured before the teleport, so a burst marks both the departure and
 * the arrival point.
 */
package com.example.myspellsaddon.spellmaker.templates;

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
 * A blink that lands behind the nearest target and immediately
 * strikes (backstab). If there's no target in range it falls back to a
 * forward blink.
 */
public class BlinkStrikeSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() { return "blink_strike"; }

    @Override
    public TemplateCategory category() { return TemplateCategory.MELEE; }

    @Override
    public String displayName() { return "Blink Strike"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:portal", "Blink Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ender", "School"),
                ParamDef.floatParam("range", 14.0f, "Target Acquire Range"),
                ParamDef.floatParam("behindDistance", 1.5f, "How Far Behind the Target You Land"),
                ParamDef.floatParam("strikeDamage", 8.0f, "Strike Damage"),
                ParamDef.floatParam("backstabMultiplier", 2.0f, "Backstab Multiplier"),
                ParamDef.floatParam("blankBlink", 6.0f, "Forward Blink Distance With No Target"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        // Adds one extra particle slot that defaults to the portal particle, next to the shared
        // spell-only parameters.
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:portal"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // A handled bound-spell override skips the blink and the strike entirely.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:portal"));
        // Read before any teleport so the departure burst appears where the caster stood.
        Vec3 fromPos = caster.m_20182_();
        // The search centre is the eye position pushed 2 blocks along the look vector, which
        // favours targets in front of the caster. Range is measured from that point, not from the
        // caster.
        LivingEntity target = SpellMakerUtil.findNearestLiving(level,
                caster.m_146892_().m_82549_(caster.m_20154_().m_82490_(2.0)),
                values.getFloat("range", 14.0f), caster);
        if (target == null) {
            // No target: plain forward blink along the caster's look.
            Vec3 look = caster.m_20154_();
            // This uses the full 3D look vector from the feet position, so looking up or down also
            // moves the caster vertically. Looking level with blankBlink 6 lands 6 blocks forward.
            Vec3 dest = caster.m_20182_().m_82549_(look.m_82490_(values.getFloat("blankBlink", 6.0f)));
            blinkParticles(level, values, particle, fromPos, dest);
            caster.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
            return;
        }
        // Land a fixed distance directly behind the target, from the
        // target's own facing.
        Vec3 targetFlatLook = new Vec3(target.m_20154_().f_82479_, 0, target.m_20154_().f_82481_);
        // A target looking straight up or down has a near-zero flat vector, so +Z is used instead
        // of normalizing it. For example, a look of (0.6, 0, 0.8) with behindDistance 1.5 lands
        // the caster at the target's position minus (0.9, 0, 1.2).
        targetFlatLook = targetFlatLook.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : targetFlatLook.m_82541_();
        Vec3 dest = target.m_20182_().m_82546_(targetFlatLook.m_82490_(values.getFloat("behindDistance", 1.5f)));
        blinkParticles(level, values, particle, fromPos, dest);
        caster.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
        // Instant strike on landing.
        float dmg = values.getFloat("strikeDamage", 8.0f) * values.getFloat("backstabMultiplier", 2.0f);
        SpellMakerUtil.applyDamage(level, caster, caster, target, dmg,
                values.getString("school", "irons_spellbooks:ender"), values);
    }

    /**
     * Both bursts are raised 1 block above the given points, and neither is drawn when the
     * particle did not resolve.
     */
    private void blinkParticles(ServerLevel level, ParamValues values, ParticleOptions particle, Vec3 from, Vec3 to) {
        if (particle == null) return;
        SpellMakerUtil.sendParticleBurst(level, from.f_82479_, from.f_82480_ + 1, from.f_82481_, values, particle);
        SpellMakerUtil.sendParticleBurst(level, to.f_82479_, to.f_82480_ + 1, to.f_82481_, values, particle);
    }
}
