/*
 * Marks the living entity nearest the caster with a damage multiplier for a set number of ticks.
 * Storage and expiry of the mark are left to CurseMarkTracker. A particle burst then appears above
 * the target's head. All of this happens once per cast, with no scheduled follow-up.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.CurseMarkTracker;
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

public class CurseMarkSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "curse_mark";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.TARGET_REQUIRED;
    }

    @Override
    public String displayName() {
        return "Curse Mark";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:witch", "Particle"),
                ParamDef.floatParam("maxRange", 16f, "Max Target Range"),
                ParamDef.floatParam("damageMultiplier", 1.5f, "Damage Multiplier"),
                ParamDef.intParam("durationTicks", 200, "Duration (ticks)")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:witch"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // A bound spell override, when present, replaces the mark entirely.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        float maxRange = values.getFloat("maxRange", 16f);
        float damageMultiplier = values.getFloat("damageMultiplier", 1.5f);
        // Clamped to at least 1 so a zero or negative duration still applies the mark for one
        // tick.
        int durationTicks = Math.max(1, values.getInt("durationTicks", 200));
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:witch"));

        // The search starts at the caster's position and is limited to maxRange, with the caster
        // passed as the last argument.
        LivingEntity target = SpellMakerUtil.findNearestLiving(level, caster.m_20182_(), maxRange, caster);
        // With no target in range, the cast ends without a mark or particles.
        if (target == null) return;

        // damageMultiplier is passed without clamping, so values below 1 reach CurseMarkTracker
        // unchanged.
        CurseMarkTracker.apply(target, damageMultiplier, durationTicks);
        // The burst sits 0.3 above the top of the target's height; a height of 1.8 puts it at y +
        // 2.1.
        if (particle != null)
            SpellMakerUtil.sendParticleBurst(level, target.m_20185_(), target.m_20186_() + target.m_20206_() + 0.3, target.m_20189_(), values, particle);
    }
}
