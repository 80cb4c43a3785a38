/*
 * Tests whether a death inside a gravemind field releases a spirit that hurts another zombie. A
 * fire ring raised to 30 damage kills the first zombie after the field is cast, and the radius
 * decides whether the second zombie then loses 6.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;

import org.junit.jupiter.api.Test;

class GravemindTest extends SpellTestBase {

    /**
     * Casts the field before the fire ring so that the kill happens while the field exists. After
     * 20 ticks it asserts that the first zombie is gone from the level.
     */
    private static Example killFirstZombieAfterGravemind(String radius) {
        Example w = world();
        save(w, "gravemind_template", "radius", radius);
        save(w, "fire_ring_template", "damage", "30");
        w.cast("gravemind_template");
        w.cast("fire_ring_template");
        w.tick(20);
        assertFalse(w.level.entities().contains(w.zombies.get(0)));
        return w;
    }

    @Test
    void aMobKilledInTheFieldReleasesASpiritThatHurtsTheNextOne() {
        Example w = killFirstZombieAfterGravemind("8");
        // With radius 8 the spirit leaves the second zombie at 14 and the third at 20.
        assertEquals(List.of(14f, 20f), List.of(hp(w.zombies.get(1)), hp(w.zombies.get(2))));
    }

    @Test
    void aDeathOutsideTheFieldReleasesNothing() {
        Example w = killFirstZombieAfterGravemind("2");
        // With radius 2 both other zombies stay at 20.
        assertEquals(List.of(20f, 20f), List.of(hp(w.zombies.get(1)), hp(w.zombies.get(2))));
    }
}
