package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Polymorph — TARGET_REQUIRED. Finds the nearest living entity, applies temporary multiplier
 * modifiers to its max health, movement speed, and attack damage, clamps its current health to
 * the reduced max health, and removes all three modifiers after {@code durationTicks}.
 */
public class PolymorphSpellTemplate implements SpellMakerTemplate {

    /**
     * Fixed IDs let a later cast and the timed removal find exactly this spell's modifier on each
     * attribute.
     */
    private static final UUID HEALTH_MOD_ID = UUID.fromString("1a2b3c4d-5e6f-4a1b-8c2d-3e4f5a6b7c8d");
    private static final UUID SPEED_MOD_ID = UUID.fromString("2b3c4d5e-6f70-4b2c-9d3e-4f5a6b7c8d9e");
    private static final UUID DAMAGE_MOD_ID = UUID.fromString("3c4d5e6f-7081-4c3d-ae4f-5a6b7c8d9eaf");

    @Override
    public String id() {
        return "polymorph";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.TARGET_REQUIRED;
    }

    @Override
    public String displayName() {
        return "Polymorph";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:witch", "Particle"),
                ParamDef.floatParam("maxRange", 12.0f, "Max Target Range"),
                ParamDef.intParam("durationTicks", 200, "Duration (ticks)"),
                ParamDef.floatParam("healthMultiplier", 0.6f, "Max Health Multiplier"),
                ParamDef.floatParam("speedMultiplier", 0.7f, "Speed Multiplier"),
                ParamDef.floatParam("damageMultiplier", 0.5f, "Attack Damage Multiplier")
        ));

        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:witch"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }

        float maxRange = values.getFloat("maxRange", 12.0f);
        // At least one tick, so removal is always deferred past this cast.
        int durationTicks = Math.max(1, values.getInt("durationTicks", 200));
        float healthMultiplier = values.getFloat("healthMultiplier", 0.6f);
        float speedMultiplier = values.getFloat("speedMultiplier", 0.7f);
        float damageMultiplier = values.getFloat("damageMultiplier", 0.5f);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:witch"));

        // Searches around the caster's position within maxRange. A null result means no candidate,
        // and the cast then does nothing.
        LivingEntity target = SpellMakerUtil.findNearestLiving(level, caster.m_20182_(), maxRange, caster);
        if (target == null) {
            return; // no valid target — nothing happens
        }

        if (particle != null) {
            // The burst is centred at half the target's height.
            SpellMakerUtil.sendParticleBurst(level, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                    target.m_20189_(), values, particle);
        }

        // Modifiers are applied before the health clamp below, so the clamp sees the reduced
        // maximum.
        AttributeModifier health = applyMultiplier(target, Attributes.f_22276_, HEALTH_MOD_ID, healthMultiplier);
        AttributeModifier speed = applyMultiplier(target, Attributes.f_22279_, SPEED_MOD_ID, speedMultiplier);
        AttributeModifier attack = applyMultiplier(target, Attributes.f_22281_, DAMAGE_MOD_ID, damageMultiplier);

        // Clamp current health to the reduced max health.
        target.m_21153_(Math.min(target.m_21223_(), target.m_21233_()));

        // Captures the target and runs durationTicks later with no alive check. A missing
        // attribute is skipped in removeModifier, and so is a modifier a recast has replaced.
        DelayedTaskScheduler.schedule(() -> {
            removeModifier(target, Attributes.f_22276_, health);
            removeModifier(target, Attributes.f_22279_, speed);
            removeModifier(target, Attributes.f_22281_, attack);
        }, durationTicks);
    }

    private AttributeModifier applyMultiplier(LivingEntity entity, Attribute attribute, UUID id, float multiplier) {
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance == null) {
            return null;
        }
        instance.m_22120_(id); // replace cleanly rather than stack if re-cast on the same target before the first modifier expires
        // A multiplier of 1.0 means no change. Any earlier modifier is removed and none is added.
        if (multiplier == 1.0f) {
            return null;
        }
        // MULTIPLY_TOTAL with amount multiplier - 1. For example, 0.6 gives -0.4, so 20 max health
        // becomes 12. A multiplier of 0 gives -1, which zeroes the attribute.
        AttributeModifier modifier = new AttributeModifier(id, "myspellsaddon:polymorph", multiplier - 1.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        instance.m_22118_(modifier);
        return modifier;
    }

    /**
     * Does nothing if the entity lacks this attribute, or no longer holds this very modifier.
     */
    private void removeModifier(LivingEntity entity, Attribute attribute, AttributeModifier modifier) {
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance != null && modifier != null && instance.m_22111_(modifier.m_22209_()) == modifier) {
            instance.m_22120_(modifier.m_22209_());
        }
    }
}
