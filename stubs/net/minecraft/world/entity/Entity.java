// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Plain state: position, motion, look, size, fire, a removed flag. No collision or AI; the tick only
 * adds the motion to the position, with gravity and drag unless noGravity, landing on a solid block.
 */
public abstract class Entity {
    private final EntityType<?> type;
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private boolean removed;
    private boolean noGravity;
    private Component customName;
    private int remainingFireTicks;
    public float f_19789_;
    public boolean f_19864_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        m_8097_();
    }

    /** defineSynchedData, which the host calls as the entity is made; the stand-in syncs nothing. */
    protected abstract void m_8097_();

    public EntityType<?> m_6095_() { return type; }

    public Level m_9236_() { return level; }

    public UUID m_20148_() { return uuid; }

    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    public void m_146870_() { removed = true; }

    public boolean m_213877_() { return removed; }

    public boolean m_6084_() { return !removed; }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float m_146908_() { return yRot; }

    public float m_146909_() { return xRot; }

    public void m_146922_(float yRot) { this.yRot = yRot; }

    public void m_146926_(float xRot) { this.xRot = xRot; }

    /** getEyeHeight */
    public float m_20192_() { return m_20206_() * 0.85f; }

    /**
     * Eye height is 0.85 of the type's height for every type here, so a player's eyes sit at 1.53
     * instead of the game's standing 1.62.
     */
    public Vec3 m_146892_() { return new Vec3(x, y + m_20192_(), z); }

    /** getLookAngle, from the rotations: yRot 0 and xRot 0 look along +Z. */
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 m_20184_() { return deltaMovement; }

    public void m_20256_(Vec3 v) { deltaMovement = v; }

    public void m_20334_(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    public float m_20206_() { return type.m_20679_(); }

    /** getBbWidth */
    public float m_20205_() { return type.m_20678_(); }

    public AABB m_20191_() {
        double half = m_20205_() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + m_20206_(), z + half);
    }

    /** onGround: resting on a solid block and not moving up. */
    public boolean m_20096_() {
        return deltaMovement.f_82480_ <= 0 && y - Math.floor(y) < 1.0E-3
                && level.m_8055_(BlockPos.m_274561_(x, y - 0.5, z)).m_280296_();
    }

    public boolean m_20068_() { return noGravity; }

    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }

    /**
     * Fire time here is plain seconds times 20; for a living entity the game first lowers it by
     * the fire protection worn.
     */
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }

    public int m_20094_() { return remainingFireTicks; }

    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    public double m_20280_(Entity other) { return m_20182_().m_82557_(other.m_20182_()); }

    public void m_20340_(boolean visible) { }

    public void m_6593_(Component name) { customName = name; }

    public Component m_7770_() { return customName; }

    /**
     * Without a custom name this falls back to the registry id, such as minecraft:zombie, where
     * the game shows the translated type name with team styling.
     */
    public Component m_5446_() { return customName != null ? customName : Component.m_237113_(String.valueOf(type)); }

    public void m_6842_(boolean invisible) { }

    public boolean m_6469_(DamageSource source, float amount) { return false; }

    /** tick */
    public void m_8119_() {
        if (remainingFireTicks > 0) remainingFireTicks--;
        Vec3 m = deltaMovement;
        if (!noGravity && !m_20096_()) m = m.m_82520_(0, -0.08, 0);
        if (m.m_82556_() < 1.0E-7) {
            deltaMovement = Vec3.f_82478_;
            return;
        }
        double ny = y + m.f_82480_;
        if (m.f_82480_ < 0 && level.m_8055_(BlockPos.m_274561_(x + m.f_82479_, ny, z + m.f_82481_)).m_280296_()) {
            ny = Math.floor(ny) + 1;
            m = new Vec3(m.f_82479_, 0, m.f_82481_);
        }
        m_6034_(x + m.f_82479_, ny, z + m.f_82481_);
        double drag = m_20096_() ? 0.6 : 0.98;
        deltaMovement = new Vec3(m.f_82479_ * drag, m.f_82480_ * 0.98, m.f_82481_ * drag);
    }

    @Override public String toString() { return type + " " + m_20182_(); }
}
