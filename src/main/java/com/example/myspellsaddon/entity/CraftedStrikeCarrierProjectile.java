package com.example.myspellsaddon.entity;

import com.example.myspellsaddon.MySpellsAddon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A falling visual: it drops under its own gravity from where it is placed and is gone at the first block on its path.
 * It shows an item at a scale, or a custom model when one is named, and deals no damage.
 */
public class CraftedStrikeCarrierProjectile extends Projectile {
    /** Downward acceleration per tick. */
    public static final double GRAVITY = 0.08;
    private Item visual;
    private float scale = 1f;
    private String modelId = "";

    public CraftedStrikeCarrierProjectile(EntityType<? extends CraftedStrikeCarrierProjectile> type, Level level) {
        super(type, level);
    }

    public CraftedStrikeCarrierProjectile(ServerLevel level, LivingEntity owner) {
        this(MySpellsAddon.CRAFTED_STRIKE_CARRIER.get(), level);
        m_5602_(owner);
    }

    @Override
    protected void m_8097_() {
    }

    /** An empty id means no custom model: the item visual is shown. */
    public void setModelId(String modelId) {
        this.modelId = modelId == null ? "" : modelId;
    }

    public void setVisual(Item visual, float scale) {
        this.visual = visual;
        this.scale = scale;
    }

    @Override
    public void m_8119_() {
        Vec3 motion = m_20184_().m_82520_(0, -GRAVITY, 0);
        m_20256_(motion);
        Vec3 from = m_20182_();
        BlockHitResult hit = m_9236_().m_45547_(new ClipContext(from, from.m_82549_(motion),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 next = hit.m_82450_();
        m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        if (hit.m_6662_() == HitResult.Type.BLOCK) m_146870_();
    }

    @Override
    public String toString() {
        return super.toString() + (modelId.isEmpty() ? " " + visual + " x" + scale : " model " + modelId);
    }
}
