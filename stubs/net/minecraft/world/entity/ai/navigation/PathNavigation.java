// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;

/** Records where the mob was sent; there is no pathfinding in this stand-in. */
public abstract class PathNavigation {
    private Entity target;
    private double speed;

    public boolean m_5624_(Entity target, double speed) {
        this.target = target;
        this.speed = speed;
        return true;
    }

    public Entity target() { return target; }

    public double speed() { return speed; }
}
