/*
 * Tests a leap. The cast gives the caster an m_20184_ vector with f_82480_ sqrt(0.48) ≈ 0.693,
 * f_82481_ ≈ 0.688 and f_82479_ 0, and sets f_19864_ true. The slam on tick 15 brings the second
 * and third zombies to 0. With maxRange 0 the caster leaps in place and only the first zombie is
 * hit.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class LeapSlamTest extends SpellTestBase {

    @Test
    void leapsTowardTheEyeLevelAimAndSlamsAtTickFifteen() {
        Example w = world();
        w.cast("leap_slam_template");
        Vec3 v = w.caster.m_20184_();
        assertEquals(Math.sqrt(0.48), v.f_82480_, 1e-6);
        assertEquals(0.68805, v.f_82481_, 1e-5);
        assertEquals(0.0, v.f_82479_);
        assertTrue(w.caster.f_19864_);
        w.tick(14);
        assertEquals(List.of(20f, 20f, 20f), w.zombies.stream().map(SpellTestBase::hp).toList());
        w.tick(1);
        // Nothing lands through tick 14, and the slam on tick 15 hits only the second and third
        // zombies.
        assertEquals(List.of(20f, 0f, 0f), w.zombies.stream().map(SpellTestBase::hp).toList());
    }

    @Test
    void zeroRangeLeapsInPlaceAndSlamsOnlyTheNearZombie() {
        Example w = world();
        save(w, "leap_slam_template", "maxRange", "0");
        w.cast("leap_slam_template");
        assertEquals(0.0, w.caster.m_20184_().f_82481_);
        w.tick(15);
        assertEquals(List.of(0f, 20f, 20f), w.zombies.stream().map(SpellTestBase::hp).toList());
    }
}
