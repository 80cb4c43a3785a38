/*
 * Swaps the caster with the nearest living entity within maxRange. params() lists the settings,
 * and cast() reads them back with the same defaults. cast() then finds a target, sends a particle
 * burst at both starting points, and moves each entity to the coordinates captured from the other.
 * After each move it writes back that entity's own saved rotation values. Optional swap damage and
 * a disorient effect go to the target only after the move.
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
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** "Effigy Swap" — caster and nearest living target instantly trade places. */
public class EffigySwapSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "effigy_swap"; }
    @Override public TemplateCategory category() { return TemplateCategory.TARGET_REQUIRED; }
    @Override public String displayName() { return "Effigy Swap"; }

    @Override
    public List<ParamDef> params() {
        // A new list is built on each call: the mechanic-specific entries first, then the shared
        // single particle slot and the spell-only entries from SpellMakerUtil.
        List<ParamDef> list = new ArrayList<>();

        // ── Mechanic-specific ────────────────────────────────────────
        list.addAll(List.of(
                ParamDef.particleParam("particle", "minecraft:portal", "Swap Particle"),
                ParamDef.floatParam("maxRange", 10.0f, "Max Target Range"),
                ParamDef.floatParam("swapDamage", 0.0f, "Damage Dealt to Target on Swap"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.boolParam("disorientTarget", true, "Apply Disorient Effect to Swapped Target"),
                ParamDef.mobEffectParam("disorientEffect", "minecraft:nausea", "Disorient Effect"),
                ParamDef.intParam("disorientTicks", 60, "Disorient Duration (ticks)"),
                ParamDef.intParam("disorientAmplifier", 0, "Disorient Amplifier"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));

        // ── Shared: 1 particle slot + spell-only ────────────────────
        list.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:portal"));
        list.addAll(SpellMakerUtil.spellOnlyParams());

        return list;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When tryBoundSpellOverride reports that it handled the cast, nothing below runs, so
        // there is no target lookup, swap or damage.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        float maxRange = values.getFloat("maxRange", 10.0f);
        float swapDamage = values.getFloat("swapDamage", 0.0f);
        String school = values.getString("school", "irons_spellbooks:evocation");
        boolean disorientTarget = values.getBoolean("disorientTarget", true);
        // Negative duration and amplifier values are clamped to 0. A duration of 0 then skips the
        // disorient step entirely; for example, disorientTicks of -20 becomes 0 and no effect is
        // added.
        int disorientTicks = Math.max(0, values.getInt("disorientTicks", 60));
        int disorientAmplifier = Math.max(0, values.getInt("disorientAmplifier", 0));
        // The resolver may return null; the effect step below checks for null rather than failing.
        MobEffect disorientEffect = SpellMakerUtil.resolveMobEffect(values.getResourceLocation("disorientEffect", "minecraft:nausea"));
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:portal"));

        // The caster is passed as the entity to exclude, so the search cannot return the caster
        // itself. If no target is found, the cast ends quietly, before any particles are sent.
        LivingEntity target = SpellMakerUtil.findNearestLiving(level, caster.m_20182_(), maxRange, caster);
        if (target == null) return;

        // Both sets of coordinates and both rotation pairs are captured before anything moves.
        // After the first relocation the caster's own values would already reflect the target's
        // spot.
        Vec3 casterPos = caster.m_20182_();
        Vec3 targetPos = target.m_20182_();
        float casterYRot = caster.m_146908_(), casterXRot = caster.m_146909_();
        float targetYRot = target.m_146908_(), targetXRot = target.m_146909_();

        // Particle burst at both ends of the swap.
        spawnSwapParticles(level, values, particle, casterPos, caster.m_20206_());
        // Each burst is raised by half the value passed as height; a height of 1.8 puts it 0.9
        // above the captured point.
        spawnSwapParticles(level, values, particle, targetPos, target.m_20206_());

        // Swap positions; each keeps its own facing.
        caster.m_6021_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
        // The saved rotation values are written back right after each relocation, so the move
        // itself does not change either entity's facing.
        caster.m_146922_(casterYRot); caster.m_146926_(casterXRot);
        target.m_6021_(casterPos.f_82479_, casterPos.f_82480_, casterPos.f_82481_);
        target.m_146922_(targetYRot); target.m_146926_(targetXRot);
        // Both entities get the zero vector through m_20256_ and have f_19789_ reset to 0, so
        // neither value carries over from before the swap.
        caster.m_20256_(Vec3.f_82478_);
        target.m_20256_(Vec3.f_82478_);
        caster.f_19789_ = 0;
        target.f_19789_ = 0;

        // Damage is dealt only when swapDamage is positive, so the default of 0 makes the swap
        // harmless. The caster is passed as both source arguments.
        if (swapDamage > 0.0f) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, swapDamage, school, values);
        }
        // All three conditions must hold: the toggle is on, the clamped duration is positive, and
        // the effect resolved.
        if (disorientTarget && disorientTicks > 0 && disorientEffect != null) {
            target.m_7292_(new MobEffectInstance(disorientEffect, disorientTicks, disorientAmplifier, false, true));
        }
    }

    /**
     * Does nothing when the particle could not be resolved. Otherwise it sends one burst at the
     * raised point, using the shared burst settings in values.
     */
    private void spawnSwapParticles(ServerLevel level, ParamValues values, ParticleOptions particle, Vec3 pos, double height) {
        if (particle == null) return;
        SpellMakerUtil.sendParticleBurst(level, pos.f_82479_, pos.f_82480_ + height * 0.5, pos.f_82481_, values, particle);
    }
}
