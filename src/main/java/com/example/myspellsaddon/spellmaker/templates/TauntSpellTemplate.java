/*
 * Makes nearby mobs target the caster, with an optional particle burst 1.5 above the caster's
 * feet. Targets come from SpellMakerUtil.gatherInRadius around the caster's position, and only
 * those that are Mob instances are switched to attack it; other living entities in range are left
 * alone.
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
import net.minecraft.world.entity.Mob;

/** Forces nearby mobs to target the caster, with an optional visual burst. */
public class TauntSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "taunt"; }
    @Override public TemplateCategory category() { return TemplateCategory.UTILITY; }
    @Override public String displayName() { return "Taunt"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:angry_villager", "Particle"),
                ParamDef.floatParam("radius", 10.0f, "Radius")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:angry_villager"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // Defaults to 10, a larger reach than the 8 used by the pulse variant.
        float radius = values.getFloat("radius", 10f);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:angry_villager"));
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, caster.m_20185_(), caster.m_20186_() + 1.5, caster.m_20189_(), values, particle);
        }
        // The caster is passed to gatherInRadius along with the center and radius.
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, caster.m_20182_(), radius, caster)) {
            // Living entities that are not mobs cannot take a target this way, so they are passed
            // over.
            if (target instanceof Mob mob) {
                mob.m_6710_(caster);
            }
        }
    }
}
