/*
 * Casts the butterfly flutter swarm template, whose bolts drift and home on the nearest target.
 * The tests check hits with the wander turned off and that butterflyCount is capped at 10.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;

import example.Example;

import org.junit.jupiter.api.Test;

class ButterflyFlutterSwarmTest extends SpellTestBase {
    @Test
    void steadyStrongPullSendsAllFiveIntoTheNearestZombie() {
        Example w = world();
        // With wander 0 and pull 100 the path is steady, so all five butterflies hit zombie 0 for
        // 3 each and none remain after 20 ticks.
        save(w, "butterfly_flutter_swarm_template", "wanderStrength", "0");
        save(w, "butterfly_flutter_swarm_template", "pullStrength", "100");
        w.cast("butterfly_flutter_swarm_template");
        w.tick(20);
        assertEquals(20f - 5 * 3f, hp(w.zombies.get(0)));
        assertEquals(20f, hp(w.zombies.get(1)));
        assertEquals(0, bolts(w));
    }

    @Test
    void countIsCappedAtTen() {
        Example w = world();
        // A count of 99 spawns only 10 bolts.
        save(w, "butterfly_flutter_swarm_template", "butterflyCount", "99");
        w.cast("butterfly_flutter_swarm_template");
        assertEquals(10, bolts(w));
    }

    /**
     * Counts CraftedBlockBoltProjectile entities currently in the level.
     */
    private static long bolts(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof CraftedBlockBoltProjectile).count();
    }
}
