// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package io.redspace.ironsspellbooks.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** Plays player animations; this stand-in records each start and stop in order. */
public class ClientSpellCastHelper {
    public static final List<String> PLAYED = new ArrayList<>();

    public static void animatePlayerStart(Player player, ResourceLocation resource) {
        PLAYED.add("start " + resource);
    }
}
