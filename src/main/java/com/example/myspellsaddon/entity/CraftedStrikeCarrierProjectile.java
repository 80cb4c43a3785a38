package com.example.myspellsaddon.entity;

import com.example.myspellsaddon.MySpellsAddon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A falling visual: it drops under its own gravity from where it is placed and is gone once it reaches a block.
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
        Vec3 next = m_20182_().m_82549_(motion);
        m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        if (m_9236_().m_8055_(BlockPos.m_274561_(next.f_82479_, next.f_82480_, next.f_82481_)).m_280296_()) {
            m_146870_();
        }
    }

    @Override
    public String toString() {
        return super.toString() + (modelId.isEmpty() ? " " + visual + " x" + scale : " model " + modelId);
    }
}
