/*
 * Defines a hold-to-cast beam: params() lists the tunable values, castType and maxHoldTicks mark
 * the spell as continuous, and each call to cast runs one pulse. A pulse builds a line segment
 * that starts spawnOffset blocks ahead of the caster's eye position and runs range further along
 * the look vector. It draws particles along that segment, then damages and pushes each living
 * entity gathered within thickness of it. No state is kept between pulses, so each pulse
 * recomputes the segment from the caster's current look.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;
import com.example.myspellsaddon.spells.GenericTemplateSpell;

import io.redspace.ironsspellbooks.api.spells.CastType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

// ---------------------------------------------------------------------------
// Repulsor Beam (Hold to Cast) — a continuous hold-to-cast beam using Iron's
// Spellbooks' CONTINUOUS cast type. Each pulse damages every target along the
// beam and pushes it away from the caster.
// ---------------------------------------------------------------------------
public class RepulsorBeamHoldSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "repulsor_beam_hold"; }
    @Override public TemplateCategory category() { return TemplateCategory.HOLD_TO_CAST; }
    @Override public String displayName() { return "Repulsor Beam (Hold to Cast)"; }

    @Override public CastType castType() { return CastType.CONTINUOUS; }
    /**
     * The hold cap is not set here; it comes from the constant GenericTemplateSpell defines.
     */
    @Override public int maxHoldTicks() { return GenericTemplateSpell.HOLD_TO_CAST_MAX_TICKS; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("beamParticle", "minecraft:cloud", "Beam Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("range", 10f, "Beam Range"),
                ParamDef.floatParam("thickness", 0.6f, "Beam Collision Thickness"),
                ParamDef.floatParam("spawnOffset", 0.6f, "Blocks Ahead of the Caster's Eyes the Beam Starts"),
                ParamDef.floatParam("damagePerPulse", 1.5f, "Damage Per Pulse (fired roughly every 10 ticks while held)"),
                ParamDef.floatParam("pushStrength", 0.7f, "Outward Push Strength Per Pulse")));
        // The shared spell-level params are appended after the beam's own params, so they come
        // last in the list.
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // If a bound spell override takes the cast, this pulse skips its beam, damage and push.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        Vec3 look = caster.m_20154_();
        float spawnOffset = values.getFloat("spawnOffset", 0.6f);
        Vec3 from = caster.m_146892_().m_82549_(look.m_82490_(spawnOffset));
        float range = values.getFloat("range", 10f);
        // With the defaults, the segment runs from 0.6 to 10.6 look-vector lengths ahead of the
        // eyes.
        Vec3 to = from.m_82549_(look.m_82490_(range));
        // The thickness is floored at 0.1, so a setting of zero or less still leaves a narrow hit
        // corridor; for example, 0 becomes 0.1.
        float thickness = Math.max(0.1f, values.getFloat("thickness", 0.6f));

        String school = values.getString("school", "irons_spellbooks:evocation");
        float damage = values.getFloat("damagePerPulse", 1.5f);
        float pushStrength = values.getFloat("pushStrength", 0.7f);

        ParticleOptions beamParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("beamParticle", "minecraft:cloud"));
        if (beamParticle != null) {
            // Re-drawn on every pulse, so it reads as one continuous beam
            // while channeling.
            SpellMakerUtil.spawnParticleLine(level, beamParticle, from, to, 8);
        }

        for (LivingEntity target : SpellMakerUtil.gatherAlongLine(level, from, to, caster, thickness)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            // The push is added to the target's current velocity, so pushes build up over
            // successive pulses. It uses only the look's horizontal parts plus a fixed lift; the
            // default 0.7 gives 0.14 upward per pulse. A negative strength pulls targets toward
            // the caster, and zero skips the velocity change entirely.
            if (pushStrength != 0f) {
                target.m_20256_(target.m_20184_()
                        .m_82520_(look.f_82479_ * pushStrength, 0.2 * pushStrength, look.f_82481_ * pushStrength));
                target.f_19864_ = true;
            }
        }
    }
}
