/*
 * Tests eyes_of_tomorrow_template. The cast launches 6 CraftedBlockBoltProjectile missiles,
 * counted by bolts. After 40 ticks zombie 0 is no longer m_6084_, zombies 1 and 2 each lose 12, no
 * bolt remains and explosion particle counts add up to 72. A seekRadius of 2 launches nothing.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.*;

import com.example.myspellsaddon.SpellTestBase;
import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;

import example.Example;

import org.junit.jupiter.api.Test;

class EyesOfTomorrowTest extends SpellTestBase {
    @Test
    void oneMissilePerZombieThenTheRestStackOnTheNearest() {
        Example w = world();
        w.cast("eyes_of_tomorrow_template");
        assertEquals(6, bolts(w));
        w.tick(40);
        // zombie 1 takes 2 of its 4 missiles and dies; the other 2 detonate in the air
        assertFalse(w.zombies.get(0).m_6084_());
        // A loss of 12 on zombies 1 and 2 is their one missile each.
        assertEquals(20f - 12f, hp(w.zombies.get(1)));
        assertEquals(20f - 12f, hp(w.zombies.get(2)));
        assertEquals(0, bolts(w));
        // Counts of particles whose name contains explosion add up to 72, which is 6 missiles
        // times 12, so even the missiles that found no target still burst.
        assertEquals(6 * 12, w.level.particles().stream().filter(p -> p.particle().toString().contains("explosion")).mapToInt(p -> p.count()).sum());
    }

    @Test
    void noCandidateInSeekRadiusLaunchesNothing() {
        Example w = world();
        save(w, "eyes_of_tomorrow_template", "seekRadius", "2");
        w.cast("eyes_of_tomorrow_template");
        assertEquals(0, bolts(w));
    }

    private static long bolts(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof CraftedBlockBoltProjectile).count();
    }
}
