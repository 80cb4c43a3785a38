// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21346_ = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation() { };
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public void m_21530_() { }

    public PathNavigation m_21573_() { return navigation; }

    public LivingEntity m_5448_() { return target; }

    public void m_6710_(LivingEntity target) { this.target = target; }

    @Override public void m_8119_() {
        super.m_8119_();
        if (m_6084_()) f_21346_.m_25373_();
    }
}
