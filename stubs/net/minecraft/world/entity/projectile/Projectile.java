// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public Entity m_19749_() { return owner; }

    public void m_5602_(Entity owner) { this.owner = owner; }

    /** shoot: motion along the direction at the given speed; this stand-in adds no inaccuracy spread. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 motion = new Vec3(x, y, z).m_82541_().m_82490_(velocity);
        m_20256_(motion);
        m_146922_((float) Math.toDegrees(Math.atan2(-motion.f_82479_, motion.f_82481_)));
        m_146926_((float) Math.toDegrees(-Math.atan2(motion.f_82480_, Math.sqrt(motion.m_165925_()))));
    }
}
