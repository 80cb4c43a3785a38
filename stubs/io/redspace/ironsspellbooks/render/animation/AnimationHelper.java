// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package io.redspace.ironsspellbooks.render.animation;

import io.redspace.ironsspellbooks.player.ClientSpellCastHelper;
import net.minecraft.client.player.AbstractClientPlayer;

public class AnimationHelper {
    public static void cancelPlayerAnimation(AbstractClientPlayer player) {
        ClientSpellCastHelper.PLAYED.add("stop");
    }
}
