// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;

/** There is no pathfinding in this stand-in: moveTo only answers true. */
public abstract class PathNavigation {
    public boolean m_5624_(Entity target, double speed) { return true; }
}
