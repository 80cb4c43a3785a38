package com.example.myspellsaddon.entity.ai;

import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * A summon's target goal: picks the living entity nearest the summon within searchRadius of its owner (found in the
 * level by UUID), never the owner or the summon itself, and makes it the summon's target until it dies. With
 * {@code aroundOwner} false the search is centred on the summon instead; The Colony passes true, as its bug "hunts a
 * target near the caster". Without an owner in the level the goal does nothing.
 */
public class SummonAggroNearbyGoal extends Goal {
    private final Mob mob;
    private final float searchRadius;
    private final UUID ownerUuid;
    private final boolean aroundOwner;
    private LivingEntity candidate;

    public SummonAggroNearbyGoal(Mob mob, float searchRadius, UUID ownerUuid, boolean aroundOwner) {
        this.mob = mob;
        this.searchRadius = searchRadius;
        this.ownerUuid = ownerUuid;
        this.aroundOwner = aroundOwner;
    }

    @Override
    public boolean m_8036_() {
        if (!(mob.m_9236_() instanceof ServerLevel level)) return false;
        Entity owner = level.m_8791_(ownerUuid);
        if (owner == null || owner.m_213877_()) return false;
        candidate = SpellMakerUtil.gatherInRadius(level, (aroundOwner ? owner : mob).m_20182_(), searchRadius, mob)
                .stream()
                .filter(e -> e != owner)
                .min(Comparator.comparingDouble(e -> e.m_20280_(mob)))
                .orElse(null);
        return candidate != null;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = mob.m_5448_();
        return target != null && target.m_6084_();
    }

    @Override
    public void m_8056_() {
        mob.m_6710_(candidate);
    }

    @Override
    public void m_8041_() {
        mob.m_6710_(null);
        candidate = null;
    }
}
