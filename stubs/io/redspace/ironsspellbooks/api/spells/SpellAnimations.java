// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.util.AnimationHolder;

public class SpellAnimations {
    public static final AnimationHolder ANIMATION_INSTANT_CAST = new AnimationHolder("instant_projectile", true);
    public static final AnimationHolder ANIMATION_CONTINUOUS_CAST = new AnimationHolder("continuous_thrust", true);
}
