/*
 * Casts the airborne spin barrage template, which launches the caster upward and fires rings of
 * block bolts as it rises and falls. The test tallies how many rings hit the first zombie and
 * checks that a bulletsPerPulse of 0 is raised to 1.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;

import example.Example;

import org.junit.jupiter.api.Test;

class AirborneSpinBarrageTest extends SpellTestBase {
    @Test
    void ringsBelowTheZombieTopHitIt() {
        Example w = world();
        w.cast("airborne_spin_barrage_template");
        // The cast gives the caster an upward velocity of 0.9.
        assertEquals(0.9, w.caster.m_20184_().f_82480_, 1e-6);
        w.tick(40);
        // rings at ages 0, 20, 24, 28 fly at the zombie's height; 4, 8, 12, 16 pass over it
        assertEquals(20f - 4 * 3f, hp(w.zombies.get(0)));
        assertEquals(20f, hp(w.zombies.get(1)));
        // After 40 ticks the caster is back on the ground at y 0.
        assertEquals(0.0, w.caster.m_20186_(), 1e-9);
    }

    @Test
    void zeroBulletsPerPulseStillFiresOne() {
        Example w = world();
        save(w, "airborne_spin_barrage_template", "bulletsPerPulse", "0");
        w.cast("airborne_spin_barrage_template");
        // Counted straight after the cast, exactly one bolt exists, so 0 is raised to 1.
        assertEquals(1, w.level.entities().stream().filter(e -> e instanceof CraftedBlockBoltProjectile).count());
    }
}
