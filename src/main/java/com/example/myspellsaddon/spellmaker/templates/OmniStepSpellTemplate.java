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
 * Movement / <em>Omni Step</em> — a short horizontal dash along the caster's current movement or
 * facing, with a particle cosmetic. An optional <code>lockOnMob</code> bool (default off) instead
 * strafes around the nearest living mob via the perpendicular of the toward-the-mob vector.
 */
public class OmniStepSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "omni_step"; }
    @Override public TemplateCategory category() { return TemplateCategory.MOVEMENT; }
    @Override public String displayName() { return "Omni Step"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:cloud", "Particle"),
                ParamDef.floatParam("stepPower", 0.8F, "Step Power"),
                ParamDef.boolParam("lockOnMob", false, "Lock On Nearest Mob (Circle Strafe)"),
                ParamDef.floatParam("lockOnRadius", 8.0F, "Lock-On Search Radius")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:cloud"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        float stepPower = values.getFloat("stepPower", 0.8F);
        boolean lockOnMob = values.getBoolean("lockOnMob", false);
        float lockOnRadius = values.getFloat("lockOnRadius", 8.0F);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:cloud"));

        Vec3 direction = computeStepDirection(level, caster, lockOnMob, lockOnRadius);
        // Skips the dash and the particle burst entirely when the direction is near zero.
        if (direction.m_82556_() < 1.0E-4) return;
        direction = direction.m_82541_();

        Vec3 velocity = caster.m_20184_();
        // Only the horizontal components are replaced and the vertical velocity is kept. Because
        // direction is normalized, the new horizontal speed is stepPower regardless of prior
        // speed.
        caster.m_20334_(direction.f_82479_ * stepPower, velocity.f_82480_, direction.f_82481_ * stepPower);
        caster.f_19864_ = true;
        caster.f_19789_ = 0.0F;

        if (particle != null) {
            Vec3 pos = caster.m_20182_();
            SpellMakerUtil.sendParticleBurst(level, pos.f_82479_, pos.f_82480_ + 0.1, pos.f_82481_, values, particle);
        }
    }

    /**
     * Base dash follows current movement (horizontal velocity), falling back to where the
     * caster is looking when standing still. The optional lock-on override instead strafes around
     * the nearest living mob using the perpendicular of the toward-the-mob vector, picking
     * whichever of the two perpendiculars best agrees with the base direction so the strafe keeps
     * the caster's current lateral sense.
     */
    private Vec3 computeStepDirection(ServerLevel level, LivingEntity caster, boolean lockOnMob, float lockOnRadius) {
        Vec3 currentVelocity = caster.m_20184_();
        Vec3 horizontalVelocity = new Vec3(currentVelocity.f_82479_, 0.0, currentVelocity.f_82481_);
        Vec3 look = caster.m_20154_();
        Vec3 lookFlat = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // When look has almost no horizontal part, +Z is used so the result is never zero.
        lookFlat = lookFlat.m_82556_() < 1.0E-4 ? new Vec3(0.0, 0.0, 1.0) : lookFlat.m_82541_();
        // Horizontal velocity wins only above the 0.01 threshold; otherwise the flattened look is
        // used.
        Vec3 movementPreference = horizontalVelocity.m_82556_() > 0.01 ? horizontalVelocity : lookFlat;

        if (!lockOnMob) return movementPreference;

        LivingEntity target = SpellMakerUtil.findNearestLiving(level, caster.m_20182_(), lockOnRadius, caster);
        if (target == null) return movementPreference;
        Vec3 toTarget = target.m_20182_().m_82546_(caster.m_20182_());
        Vec3 toTargetFlat = new Vec3(toTarget.f_82479_, 0.0, toTarget.f_82481_);
        // A target straight above or below gives no usable horizontal bearing, so this falls back
        // to lookFlat, not to movementPreference.
        if (toTargetFlat.m_82556_() < 1.0E-4) return lookFlat;
        toTargetFlat = toTargetFlat.m_82541_();
        // A 90° turn of (x, z) to (-z, x): toward the mob at (1, 0, 0) gives (0, 0, 1).
        Vec3 perpendicular = new Vec3(-toTargetFlat.f_82481_, 0.0, toTargetFlat.f_82479_);
        // Flips only on a negative dot product, so a perpendicular exactly at right angles to the
        // preference keeps its unflipped sign.
        return perpendicular.m_82526_(movementPreference) < 0.0 ? perpendicular.m_82490_(-1.0) : perpendicular;
    }
}
