/*
 * Instantly makes nearby mobs target the caster. After the bound-spell override check, it shows a
 * particle burst above the caster, then calls m_6710_ with the caster on every living Mob, other
 * than the caster, inside a box around the caster.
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
import net.minecraft.world.phys.AABB;

/** Instant-cast taunt that forces nearby mobs to target the caster. */
public class TauntPulseSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "taunt_pulse"; }
    @Override public TemplateCategory category() { return TemplateCategory.INSTANT_CAST; }
    @Override public String displayName() { return "Taunt Pulse"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:angry_villager", "Particle"),
                ParamDef.floatParam("radius", 8.0f, "Radius")
        ));
        // One particle slot defaulting to the same particle is added after the two base params.
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:angry_villager"));
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        float radius = values.getFloat("radius", 8f);
        double x = caster.m_20185_(), y = caster.m_20186_(), z = caster.m_20189_();

        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:angry_villager"));
        if (particle != null) {
            // The burst is raised by the caster's m_20206_ value above its feet.
            SpellMakerUtil.sendParticleBurst(level, x, y + caster.m_20206_(), z, values, particle);
        }

        // The area is a cube, not a sphere, so its corners reach radius * √3 away; radius 8
        // reaches about 13.9 blocks diagonally.
        AABB area = new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);
        // The filter skips the caster itself, if it is a Mob, and any mob that is not alive.
        for (Mob mob : level.m_6443_(Mob.class, area, m -> m != caster && m.m_6084_())) {
            mob.m_6710_(caster);
        }
    }
}
