package com.example.myspellsaddon.spellmaker;

import com.example.myspellsaddon.spells.GenericTemplateSpell;

import io.redspace.ironsspellbooks.api.spells.CastType;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * A spell effect with named parameters; {@link GenericTemplateSpell} makes one castable.
 */
public interface SpellMakerTemplate {
    String id();

    String displayName();

    List<ParamDef> params();

    /** Runs the effect on the server with the caster's values. */
    void cast(ServerLevel level, LivingEntity caster, ParamValues values);

    default TemplateCategory category() {
        return TemplateCategory.UNIQUE;
    }

    /** Templates cast once unless they say otherwise. */
    default CastType castType() {
        return CastType.INSTANT;
    }

    /** Longest hold of a continuous cast, in ticks. */
    default int maxHoldTicks() {
        return GenericTemplateSpell.HOLD_TO_CAST_MAX_TICKS;
    }

    /** How many extra particle slots the template takes. */
    default int maxExtraParticleSlots() {
        return 1;
    }
}
