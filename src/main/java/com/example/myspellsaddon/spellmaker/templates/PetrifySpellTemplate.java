/*
 * Defines a target-required spell template that, when cast, finds the nearest living entity within
 * a configurable range of the caster and applies a configurable mob effect to it for a set number
 * of ticks. params() declares the editable values, and cast() reads them back by the same keys and
 * defaults. If a particle resolves, cast() then bursts particles at the target.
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

/**
 * Petrify: enemy-targeted petrification. The nearest living target within
 * {@code acquireRange} gets a lockdown {@link MobEffectInstance} (defaults to
 * the addon's frozen <em>effect</em>) for {@code durationTicks}.
 * Optionally bursts particles on the petrified target.
 *
 * <p>{@code effect}: Resource Location of a {@code MobEffect} to apply.
 */
public class PetrifySpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "petrify"; }
    @Override public TemplateCategory category() { return TemplateCategory.TARGET_REQUIRED; }
    @Override public String displayName() { return "Petrify"; }

    @Override
    public List<ParamDef> params() {
        // Wrapped in a mutable ArrayList because List.of is immutable, and the addAll calls below
        // would otherwise throw.
        List<ParamDef> list = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:item_slime", "Particle"),
                ParamDef.floatParam("acquireRange", 16f, "Enemy Acquire Range"),
                ParamDef.mobEffectParam("effect",
                        "myspellsaddon:frozen", "Lockdown Effect"),
                ParamDef.intParam("durationTicks", 60, "Duration (ticks)")
        ));
        // Appends one extra particle slot defaulting to item_slime, then the params shared by
        // spell-only templates. The returned list keeps this order.
        list.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:item_slime"));
        list.addAll(SpellMakerUtil.spellOnlyParams());
        return list;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the override check returns true, the cast ends here and none of the steps below
        // run.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        float acquireRange = values.getFloat("acquireRange", 16f);
        // Clamped to at least 1 tick, so a zero or negative setting still applies the effect for
        // one tick.
        int durationTicks = Math.max(1, values.getInt("durationTicks", 60));
        // Resolution can yield null, which is checked after the target search and makes the cast
        // do nothing.
        MobEffect effect = SpellMakerUtil.resolveMobEffect(
                values.getResourceLocation("effect", "myspellsaddon:frozen"));
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:item_slime"));

        // The search starts from the caster's current position and reaches out to acquireRange.
        LivingEntity target = SpellMakerUtil.findNearestLiving(level, caster.m_20182_(), acquireRange, caster);
        // A missing target or an unresolved effect ends the cast before anything is applied, so no
        // particles appear either.
        if (target == null || effect == null) return;

        // Amplifier 0 is the lowest level. The two booleans follow the MobEffectInstance
        // constructor order: ambient false, visible true.
        target.m_7292_(new MobEffectInstance(effect, durationTicks, 0, false, true));

        if (particle != null) {
            // Centred at half the target's height value above its base Y. For example, a height of
            // 1.8 puts the burst 0.9 blocks up.
            SpellMakerUtil.sendParticleBurst(level, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), values, particle);
        }
    }
}
