/*
 * Tests a ground slam pulse. One cast takes 2.5 from the nearest zombie, sets f_82480_ of its
 * m_20184_ vector to 0.4 and resets f_19789_ from 3 to 0. The _hold variant at 0.5 per pulse
 * returns 20 and takes 10. A knockUpStrength of 0 keeps the damage but leaves both values
 * unchanged.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class GroundSlamPulseHoldTest extends SpellTestBase {
    private static final String SPELL = "ground_slam_pulse_hold_template";

    @Test
    void eachPulseWhileHeldHurtsAndPopsUpNearby() {
        Example w = world();
        Zombie near = w.zombies.get(0);
        // Sets f_19789_ to 3 first so that the reset to 0 can be seen.
        near.f_19789_ = 3f;
        w.cast(SPELL);
        assertEquals(17.5f, hp(near));
        assertEquals(0.4, near.m_20184_().f_82480_, 1e-6);
        assertEquals(0f, near.f_19789_);
        Example h = world();
        save(h, SPELL + "_hold", "damagePerPulse", "0.5");
        // 20 pulses of 0.5 make the 10 lost, and the second zombie stays at 20.
        assertEquals(20, h.cast(SPELL + "_hold"));
        assertEquals(10f, hp(h.zombies.get(0)));
        assertEquals(20f, hp(h.zombies.get(1)));
    }

    @Test
    void zeroKnockUpLeavesMotionAndFallAlone() {
        Example w = world();
        Zombie near = w.zombies.get(0);
        near.f_19789_ = 3f;
        save(w, SPELL, "knockUpStrength", "0");
        w.cast(SPELL);
        assertEquals(17.5f, hp(near));
        assertEquals(0.0, near.m_20184_().f_82480_);
        // With no knock-up, f_19789_ keeps the 3 set before the cast.
        assertEquals(3f, near.f_19789_);
    }
}
