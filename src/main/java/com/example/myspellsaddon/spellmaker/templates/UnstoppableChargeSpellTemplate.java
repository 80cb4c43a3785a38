/*
 * Performs a straight horizontal charge. cast first applies a temporary attribute modifier to the
 * caster, then a chain of one-tick tasks moves the caster a fixed distance per tick along the
 * starting direction. Each tick spawns particles at the new position and, for each living entity
 * along that tick's segment not yet in the shared hit set, applies damage, the optional fear
 * effect and a short extra effect. The chain ends after chargeDuration ticks or when the caster
 * check fails. The modifier is removed by a separate delayed task two ticks after the planned
 * charge length.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class UnstoppableChargeSpellTemplate implements SpellMakerTemplate {

    /** Fixed-ID modifier, so repeat casts can't stack. */
    private static final UUID HYPER_ARMOR_MODIFIER_ID = UUID.fromString("2b9d7e4a-6f1c-4a3d-8e2b-5c7a9f0d1e2b");

    @Override
    public String id() { return "unstoppable_charge"; }

    @Override
    public TemplateCategory category() { return TemplateCategory.MOVEMENT; }

    @Override
    public String displayName() { return "Unstoppable Charge"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("chargeParticle", "minecraft:crit", "Charge Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("chargeDistance", 8.0f, "Charge Distance"),
                ParamDef.intParam("chargeDurationTicks", 10, "Ticks the Charge Takes to Cover That Distance"),
                ParamDef.floatParam("chargeThickness", 1.5f, "Charge Contact Thickness"),
                ParamDef.floatParam("damage", 12.0f, "Damage to Everyone Hit Along the Charge"),
                ParamDef.mobEffectParam("fearEffect", "minecraft:weakness", "Fear-Standin Effect"),
                ParamDef.intParam("fearDurationTicks", 40, "Fear-Standin Effect Duration (ticks)"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // Floored at 1 so the stepDistance division never divides by zero.
        int chargeDuration = Math.max(1, values.getInt("chargeDurationTicks", 10));
        // The modifier outlasts the charge by two ticks, e.g. 12 ticks for a 10-tick charge.
        applyHyperArmor(caster, chargeDuration + 2);

        Vec3 forward = caster.m_20154_();
        float chargeDistance = values.getFloat("chargeDistance", 8.0f);
        // Distance is spread evenly over the ticks: 8 blocks in 10 ticks is 0.8 per tick.
        double stepDistance = chargeDistance / chargeDuration;
        Vec3 flatForward = new Vec3(forward.f_82479_, 0, forward.f_82481_);
        // Horizontal, normalised direction, or +Z when the horizontal part is almost zero. It is
        // fixed here and passed down unchanged, so turning mid-charge does not steer it.
        flatForward = flatForward.m_82556_() < 1e-4 ? new Vec3(0, 0, 1) : flatForward.m_82541_();

        chargeTick(level, caster, values, flatForward, stepDistance, new HashSet<>(), 0, chargeDuration);
    }

    /**
     * Adds a flat +1.0 ADDITION modifier under the fixed ID, and does nothing when the caster has
     * no instance of that attribute.
     */
    private void applyHyperArmor(LivingEntity caster, int durationTicks) {
        AttributeInstance attribute = caster.m_21051_(Attributes.f_22278_);
        if (attribute == null) return;
        // A modifier already stored under this ID, for example from a charge still running, is
        // removed first so the add below never meets a duplicate ID.
        if (attribute.m_22111_(HYPER_ARMOR_MODIFIER_ID) != null) attribute.m_22120_(HYPER_ARMOR_MODIFIER_ID);
        AttributeModifier modifier = new AttributeModifier(
                HYPER_ARMOR_MODIFIER_ID, "myspellsaddon:unstoppable_charge_hyper_armor",
                1.0, AttributeModifier.Operation.ADDITION);
        attribute.m_22118_(modifier);
        // The attribute is looked up again when removal runs instead of reusing the captured
        // instance. Only this cast's modifier is removed, so a recast keeps its own.
        DelayedTaskScheduler.schedule(() -> {
            AttributeInstance a = caster.m_21051_(Attributes.f_22278_);
            // For example, cast A at tick 0 schedules removal at 12, and cast B at tick 5 replaces
            // the modifier and schedules removal at 17. At tick 12 the stored modifier is B's, so
            // the identity check fails and it stays; at tick 17 it is removed.
            if (a != null && a.m_22111_(HYPER_ARMOR_MODIFIER_ID) == modifier) a.m_22120_(HYPER_ARMOR_MODIFIER_ID);
        }, Math.max(1, durationTicks));
    }

    private void chargeTick(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 flatForward,
                            double stepDistance, Set<LivingEntity> hit, int step, int chargeDuration) {
        // Runs steps 0..chargeDuration-1; the modifier removal runs on its own schedule regardless
        // of how the chain ends.
        if (!caster.m_6084_() || step >= chargeDuration) return;

        Vec3 from = caster.m_20182_();
        // The destination is not tested against blocks before the caster is moved there.
        Vec3 to = from.m_82549_(flatForward.m_82490_(stepDistance));
        caster.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);

        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("chargeParticle", "minecraft:crit"));
        if (particle != null) {
            // Six particles per tick with small spread, 0.3 above the new position.
            level.m_8767_(particle, to.f_82479_, to.f_82480_ + 0.3, to.f_82481_, 6, 0.3, 0.2, 0.3, 0.02);
        }

        // Thickness is floored at 0.3, and all these values are reread on every tick.
        float thickness = Math.max(0.3f, values.getFloat("chargeThickness", 1.5f));
        float damage = values.getFloat("damage", 12.0f);
        String school = values.getString("school", "irons_spellbooks:fire");
        MobEffect fearEffect = SpellMakerUtil.resolveMobEffect(
                values.getResourceLocation("fearEffect", "minecraft:weakness"));
        int fearDuration = Math.max(1, values.getInt("fearDurationTicks", 40));

        for (LivingEntity target : SpellMakerUtil.gatherAlongLine(level, from, to, caster, thickness)) {
            // Only the first tick that finds a target applies damage and effects; later ticks skip
            // it through the shared set.
            if (hit.add(target)) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
                if (fearEffect != null) {
                    target.m_7292_(new MobEffectInstance(fearEffect, fearDuration, 0, false, true));
                }
                // Short extra effect on each newly hit target, capped at 20 ticks.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, Math.min(fearDuration, 20), 0, false, true));
            }
        }

        // Rescheduled one tick later with step + 1, carrying the same hit set, so a target struck
        // on tick 2 is skipped on tick 3.
        DelayedTaskScheduler.schedule(
                () -> chargeTick(level, caster, values, flatForward, stepDistance, hit, step + 1, chargeDuration), 1);
    }
}
