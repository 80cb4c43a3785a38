/*
 * Tests a frozen orb. After 10 ticks the first zombie has lost 6 and a zombie added at (3, 0, 0.5)
 * has lost 3, and both carry f_19597_ at amplifier 1. A negative slowAmplifier comes out as 0.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class FrozenOrbTest extends SpellTestBase {
    @Test
    void orbHitsTheFirstZombieAndALaunchRingShardHitsOneAlongX() {
        Example w = world();
        Zombie side = zombie(w, 3, 0, 0.5);
        w.cast("frozen_orb_template");
        w.tick(10);
        assertEquals(20f - 6f, hp(w.zombies.get(0)));
        assertEquals(20f - 3f, hp(side));
        assertEquals(1, w.zombies.get(0).m_21124_(MobEffects.f_19597_).m_19564_());
        assertEquals(1, side.m_21124_(MobEffects.f_19597_).m_19564_());
        // The second listed zombie keeps 20 health, so neither the orb nor its shards reach it
        // within 10 ticks.
        assertEquals(20f, hp(w.zombies.get(1)));
    }

    @Test
    void negativeSlowAmplifierIsClampedToZero() {
        Example w = world();
        // Saves -3 to test the clamp, and the amplifier read after 10 ticks must be 0.
        save(w, "frozen_orb_template", "slowAmplifier", "-3");
        w.cast("frozen_orb_template");
        w.tick(10);
        assertEquals(0, w.zombies.get(0).m_21124_(MobEffects.f_19597_).m_19564_());
    }
}
