// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package io.redspace.ironsspellbooks.api.util;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** A player animation by its id; the empty holder plays nothing. */
public class AnimationHolder {
    private static final AnimationHolder NONE = new AnimationHolder(null);
    private final ResourceLocation animation;

    private AnimationHolder(ResourceLocation animation) {
        this.animation = animation;
    }

    public AnimationHolder(String path, boolean playOnce) {
        this(new ResourceLocation("irons_spellbooks", path));
    }

    public static AnimationHolder none() { return NONE; }

    public Optional<ResourceLocation> getForPlayer() { return Optional.ofNullable(animation); }

    @Override public String toString() { return animation == null ? "none" : animation.toString(); }
}
