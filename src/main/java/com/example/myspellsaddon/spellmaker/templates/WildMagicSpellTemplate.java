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

/**
 * Unique: at cast time picks a random other spell template (never itself or a
 * hybrid, and never a movement template unless allowed) and casts it with its
 * default parameters — so every cast is a different shape.
 */
public class WildMagicSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "wild_magic"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Wild Magic"; }

    @Override
    public List<ParamDef> params() {
        // Movement templates are left out of the roll unless the spellmaker
        // owner explicitly opts into movement/teleport effects.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:witch", "Roll Particle"),
                ParamDef.boolParam("allowMovement", false,
                        "Allow Rolling Movement / Teleport Effects")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:witch"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // A bound-spell override handles the cast on its own, so nothing is rolled and no
        // particles are sent.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        boolean allowMovement = values.getBoolean("allowMovement", false);
        List<SpellMakerTemplate> pool = new ArrayList<>();
        for (SpellMakerTemplate t : HybridSpellTemplate.availableComponents()) {
            // Excluding itself and the hybrid keeps a roll from landing on another random or
            // composite pick.
            if (t.id().equals(id()) || t.id().equals("hybrid")) continue;
            if (!allowMovement && t.category() == TemplateCategory.MOVEMENT) continue;
            pool.add(t);
        }
        // An empty pool makes the cast do nothing at all, not even the particle burst.
        if (pool.isEmpty()) return;
        // Uniform pick from the level's random source; the index lies in 0..size-1.
        SpellMakerTemplate picked = pool.get(level.f_46441_.m_188503_(pool.size()));
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:witch"));
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, caster.m_20185_(), caster.m_20186_() + 1.0, caster.m_20189_(), values, particle);
        }
        // The picked template runs on its own defaults, not this spell's values. Any exception it
        // throws is discarded, and the particle burst has already gone out.
        try { picked.cast(level, caster, ParamValues.defaultsFor(picked)); } catch (Exception ignored) {}
    }
}
