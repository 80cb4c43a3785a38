/*
 * Hold-to-cast whip that hits everything in a forward cone around the caster each time cast is
 * invoked. It reports a continuous cast type and takes its hold limit from the shared
 * GenericTemplateSpell constant. Each call sends a particle burst at 60% of the whip's range along
 * the look vector. It then collects entities within the range and applies damage and knockback to
 * those whose direction falls inside the arc.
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

public class ArcWhipHoldSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "arc_whip_hold";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.HOLD_TO_CAST;
    }

    @Override
    public String displayName() {
        return "Arc Whip (Hold to Cast)";
    }

    @Override
    public CastType castType() {
        return CastType.CONTINUOUS;
    }

    @Override
    public int maxHoldTicks() {
        return GenericTemplateSpell.HOLD_TO_CAST_MAX_TICKS;
    }

    @Override
    public int maxExtraParticleSlots() {
        return 4;
    }

    @Override
    public List<ParamDef> params() {
        // Mutable so one extra particle slot and the spell-only parameters can be appended.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:sweep_attack", "Arc Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("range", 4.0f, "Whip Range"),
                ParamDef.floatParam("arcDegrees", 100.0f, "Whip Arc Width (degrees)"),
                ParamDef.floatParam("damagePerPulse", 2.5f, "Damage Per Pulse (fired roughly every 10 ticks while held)"),
                ParamDef.floatParam("knockback", 0.6f, "Knockback Strength")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:sweep_attack"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // None of these values are clamped. A negative knockback reverses the push, and arcDegrees
        // of 360 gives a half-angle of 180°, whose cosine of -1 lets every gathered target pass.
        float range = values.getFloat("range", 4.0f);
        float arcDegrees = values.getFloat("arcDegrees", 100.0f);
        float damage = values.getFloat("damagePerPulse", 2.5f);
        float knockback = values.getFloat("knockback", 0.6f);
        String school = values.getString("school", "irons_spellbooks:fire");

        // The look vector is read once, so every target in this pulse is tested against and pushed
        // along the same direction.
        Vec3 look = caster.m_20154_();
        // Targets whose direction is within half the arc of the look vector are hit
        double halfArcCos = Math.cos(Math.toRadians(arcDegrees / 2.0));

        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:sweep_attack"));
        if (particle != null) {
            // For range 4, the burst is placed 2.4 blocks along the look direction and raised by
            // half of m_20206_.
            Vec3 tip = caster.m_20182_().m_82549_(look.m_82490_(range * 0.6));
            SpellMakerUtil.sendParticleBurst(level, tip.f_82479_, tip.f_82480_ + caster.m_20206_() * 0.5, tip.f_82481_, values, particle);
        }

        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, caster.m_20182_(), range, caster)) {
            // The direction uses entity positions and the full look vector, including its vertical
            // part, so targets well above or below eye line can fall outside the arc.
            Vec3 toTarget = target.m_20182_().m_82546_(caster.m_20182_()).m_82541_();
            // A dot product under the half-arc cosine means the target is outside the cone. For
            // 100°, the cutoff is cos 50° ≈ 0.643.
            if (look.m_82526_(toTarget) < halfArcCos) {
                continue;
            }
            // The caster is passed both as the attacker and as the direct source.
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            // Zero knockback skips both the motion change and the flag.
            if (knockback != 0.0f) {
                // The push follows the look direction horizontally and adds a lift of 0.2 ×
                // knockback. For 0.6, that is (0.6·lx, 0.12, 0.6·lz) added to the target's motion.
                target.m_20256_(target.m_20184_().m_82520_(look.f_82479_ * knockback, 0.2 * knockback, look.f_82481_ * knockback));
                target.f_19864_ = true;
            }
        }
    }
}
