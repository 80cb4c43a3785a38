package com.example.myspellsaddon.entity;

import com.example.myspellsaddon.MySpellsAddon;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A bolt showing a block (or an item) that flies by its motion under its own gravity, leaves a trail, and hits the
 * living entities (not its owner) and blocks on its path each tick. A hit runs the callbacks, bounces, sticks, or
 * impacts: damage of the impact stats to the entity hit and to every living entity within the radius (not the
 * owner), with the school and DoT keys of the configured values, a burst particle, the impact callback, removal.
 */
public class CraftedBlockBoltProjectile extends Projectile {
    /** Downward acceleration per tick for a bolt that sets no gravity: the arc gravity most templates pick. */
    public static final float DEFAULT_GRAVITY = 0.05f;
    /** How far a bounced bolt is set off the face it hit, so its next move starts outside the block. */
    private static final double FACE_OFFSET = 1.0E-3;
    private LivingEntity owner;
    private ParamValues values = new ParamValues(Map.of());
    private BlockState blockVisual;
    private Item itemVisual;
    private float damage;
    private float radius;
    private ParticleOptions burstParticle;
    private ParticleOptions trailParticle;
    private int trailCount = 1;
    private float gravity = DEFAULT_GRAVITY;
    private int bouncesLeft;
    private float restitution;
    private boolean sticky;
    private boolean stuck;
    private boolean detonated;
    private LivingEntity hitTarget;
    private Consumer<Vec3> onBounce;
    private Consumer<Vec3> onImpact;
    private BiConsumer<ServerLevel, LivingEntity> onDirectHit;
    private BiFunction<ServerLevel, LivingEntity, Boolean> onEntityHit;

    public CraftedBlockBoltProjectile(EntityType<? extends CraftedBlockBoltProjectile> type, Level level) {
        super(type, level);
    }

    public CraftedBlockBoltProjectile(ServerLevel level, LivingEntity owner) {
        this(MySpellsAddon.CRAFTED_BLOCK_BOLT.get(), level);
        this.owner = owner;
        m_5602_(owner);
    }

    @Override
    protected void m_8097_() {
    }

    /** Shows the block of the item at the key (an item with no block is shown as the item) and keeps the values. */
    public void configure(ParamValues values, String visualKey, String defaultItemId) {
        this.values = values;
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation(visualKey, defaultItemId));
        BlockState state = item == null ? null : Block.m_49814_(item).m_49966_();
        blockVisual = state == null || state.m_60795_() ? null : state;
        itemVisual = blockVisual == null ? item : null;
    }

    public void setImpactStats(float damage, float radius, ParticleOptions burstParticle) {
        this.damage = damage;
        this.radius = radius;
        this.burstParticle = burstParticle;
    }

    /** A null particle leaves no trail. */
    public void setTrailParticle(ParticleOptions particle) {
        setTrailParticle(particle, 1);
    }

    /** count particles of the trail each tick. */
    public void setTrailParticle(ParticleOptions particle, int count) {
        trailParticle = particle;
        trailCount = count;
    }

    /** Downward acceleration per tick (negative pulls up); none while m_20242_(true). */
    public void setGravity(float gravity) {
        this.gravity = gravity;
    }

    /** The first maxBounces block hits reflect the motion on the face hit and scale it by restitution. */
    public void setBounce(int maxBounces, float restitution) {
        this.bouncesLeft = maxBounces;
        this.restitution = restitution;
    }

    /** Runs after a bounce, with the contact point; the motion is already the reflected one. */
    public void setOnBounce(Consumer<Vec3> onBounce) {
        this.onBounce = onBounce;
    }

    /** An entity hit, or a block hit that does not bounce, stops the bolt where it hit, and it stays there. */
    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    /** Runs on each impact (block, entity or detonateNow) with the point, before the bolt is removed. */
    public void setOnImpact(Consumer<Vec3> onImpact) {
        this.onImpact = onImpact;
    }

    /** Runs first on every entity hit. */
    public void setOnDirectHit(BiConsumer<ServerLevel, LivingEntity> onDirectHit) {
        this.onDirectHit = onDirectHit;
    }

    /** Runs on every entity hit after the direct hit callback; true handles the hit: no impact, the bolt flies on. */
    public void setOnEntityHit(BiFunction<ServerLevel, LivingEntity, Boolean> onEntityHit) {
        this.onEntityHit = onEntityHit;
    }

    /** The impact where the bolt is; nothing for a bolt already removed. */
    public void detonateNow(ServerLevel level) {
        if (detonated || m_213877_()) return;
        detonated = true;
        triggerImpactBurst(level);
        Vec3 point = m_20182_();
        if (onImpact != null) onImpact.accept(point);
        m_146870_();
    }

    /**
     * The impact damage to every living entity within the radius of the bolt (and to the entity it is hitting, when
     * called from a hit), not the owner, and the burst particle; the bolt stays. A damage of 0 or less hurts no
     * one.
     */
    public void triggerImpactBurst(ServerLevel level) {
        Vec3 point = m_20182_();
        List<LivingEntity> targets = SpellMakerUtil.gatherInRadius(level, point, radius, owner);
        if (hitTarget != null && hitTarget != owner && hitTarget.m_6084_() && !targets.contains(hitTarget)) {
            targets.add(0, hitTarget);
        }
        String school = values.getString("school", "irons_spellbooks:evocation");
        for (LivingEntity target : damage > 0 ? targets : List.<LivingEntity>of()) {
            SpellMakerUtil.applyDamage(level, owner, owner, target, damage, school, values);
        }
        if (burstParticle != null) {
            level.m_8767_(burstParticle, point.f_82479_, point.f_82480_, point.f_82481_, 12, 0.4, 0.4, 0.4, 0.05);
        }
    }

    /** Gravity, then the move by the motion up to the first hit, then the trail at the new position. */
    @Override
    public void m_8119_() {
        if (stuck || m_213877_() || !(m_9236_() instanceof ServerLevel level)) return;
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0, -gravity, 0));
        Vec3 motion = m_20184_();
        if (motion.m_82556_() < 1.0E-7) return;
        Vec3 from = m_20182_();
        BlockHitResult block = level.m_45547_(new ClipContext(from, from.m_82549_(motion),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 to = block.m_82450_();
        boolean blockHit = block.m_6662_() == HitResult.Type.BLOCK;
        for (LivingEntity target : SpellMakerUtil.gatherAlongLine(level, from, to, owner, m_20205_() / 2.0)) {
            moveTo(SpellMakerUtil.closestOnSegment(from, to, target.m_20191_().m_82399_()));
            if (hitEntity(level, target)) return;
            // A callback that set a new motion ends this tick's move where the hit was.
            if (m_20184_() != motion) {
                to = m_20182_();
                blockHit = false;
                break;
            }
        }
        moveTo(to);
        if (blockHit) hitBlock(level, block.m_82425_(), motion);
        if (!m_213877_() && trailParticle != null) {
            level.m_8767_(trailParticle, m_20185_(), m_20186_(), m_20189_(), trailCount, 0, 0, 0, 0);
        }
    }

    /** True when the bolt is done for this tick: removed by the impact or by a callback. */
    private boolean hitEntity(ServerLevel level, LivingEntity target) {
        hitTarget = target;
        try {
            if (onDirectHit != null) onDirectHit.accept(level, target);
            if (m_213877_()) return true;
            if (onEntityHit != null && Boolean.TRUE.equals(onEntityHit.apply(level, target))) return m_213877_();
            if (sticky) {
                stuck = true;
                m_20256_(Vec3.f_82478_);
                return true;
            }
            detonateNow(level);
            return true;
        } finally {
            hitTarget = null;
        }
    }

    private void hitBlock(ServerLevel level, BlockPos pos, Vec3 motion) {
        if (bouncesLeft > 0) {
            bouncesLeft--;
            Vec3 contact = m_20182_();
            int axis = faceAxis(contact, pos, motion);
            double[] m = {motion.f_82479_, motion.f_82480_, motion.f_82481_};
            double[] p = {contact.f_82479_, contact.f_82480_, contact.f_82481_};
            p[axis] -= Math.signum(m[axis]) * FACE_OFFSET;
            m[axis] = -m[axis];
            m_20256_(new Vec3(m[0], m[1], m[2]).m_82490_(restitution));
            m_6034_(p[0], p[1], p[2]);
            if (onBounce != null) onBounce.accept(contact);
        } else if (sticky) {
            stuck = true;
            m_20256_(Vec3.f_82478_);
        } else {
            detonateNow(level);
        }
    }

    /** The axis of the block face the point lies on: the entered face nearest to the point. */
    private static int faceAxis(Vec3 point, BlockPos pos, Vec3 motion) {
        double[] p = {point.f_82479_, point.f_82480_, point.f_82481_};
        double[] m = {motion.f_82479_, motion.f_82480_, motion.f_82481_};
        int[] min = {pos.m_123341_(), pos.m_123342_(), pos.m_123343_()};
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(m[i]) < 1.0E-12) continue;
            double distance = Math.abs(p[i] - (m[i] > 0 ? min[i] : min[i] + 1));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    private void moveTo(Vec3 p) {
        m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
    }

    @Override
    public String toString() {
        return super.toString() + " " + (blockVisual != null ? blockVisual : itemVisual);
    }
}
