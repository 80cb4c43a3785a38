package com.example.myspellsaddon.spellmaker;

import io.redspace.ironsspellbooks.api.util.AnimationHolder;

import net.minecraft.resources.ResourceLocation;

/** Maps the animation ids a stack names to the spell system's player animations. */
public final class SpellAnimationIds {
    private SpellAnimationIds() {
    }

    /**
     * A missing id gives null, so that the spell's own default is used; "stop", "none" and an id that is no valid
     * path give the empty holder, which plays nothing; any other id names the animation of that name.
     */
    public static AnimationHolder holder(String animationId) {
        if (animationId == null || animationId.isBlank()) return null;
        if (animationId.equals("stop") || animationId.equals("none")
                || ResourceLocation.m_135820_(animationId) == null) return AnimationHolder.none();
        return new AnimationHolder(animationId, true);
    }
}
