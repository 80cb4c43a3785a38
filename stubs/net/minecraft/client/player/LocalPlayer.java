// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.world.level.Level;

/** The client's own player: the same UUID as its player on the server. */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(Level level, UUID uuid) {
        super(level);
        m_20084_(uuid);
    }
}
