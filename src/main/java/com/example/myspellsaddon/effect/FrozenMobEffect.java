package com.example.myspellsaddon.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/** myspellsaddon:frozen, Petrify's default lockdown: the entity's motion is zeroed on every tick it lasts. */
public class FrozenMobEffect extends MobEffect {
    public FrozenMobEffect() {
        super(MobEffectCategory.HARMFUL, 0x9FD8F0);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        entity.m_20334_(0, 0, 0);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
