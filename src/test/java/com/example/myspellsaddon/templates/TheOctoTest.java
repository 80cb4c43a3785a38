/*
 * Casts the_octo_template and reads zombie health as its weaving pellets arrive along the look
 * axis, 4 damage each. The second test saves pelletCount 0 and expects a single pellet.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import org.junit.jupiter.api.Test;

class TheOctoTest extends SpellTestBase {
    @Test
    void eightWeavingPelletsHit4EachAlongTheAxis() {
        Example w = world();
        w.cast("the_octo_template");
        w.tick(1);
        // Nothing lands on tick 1. Zombie 0 takes 20 by tick 2, which is five pellets of 4. Zombie
        // 1 reaches 8 by tick 4, which is three more. That accounts for all eight pellets, and
        // zombie 2 is never hit.
        assertEquals(20f, hp(w.zombies.get(0)));
        w.tick(1);
        assertEquals(0f, hp(w.zombies.get(0)));
        w.tick(2);
        assertEquals(8f, hp(w.zombies.get(1)));
        w.tick(10);
        assertEquals(20f, hp(w.zombies.get(2)));
    }

    @Test
    void zeroPelletCountStillFiresOne() {
        Example w = world();
        save(w, "the_octo_template", "pelletCount", "0");
        w.cast("the_octo_template");
        w.tick(14);
        // pelletCount 0 still fires one pellet, 4 damage on zombie 0.
        assertEquals(16f, hp(w.zombies.get(0)));
        assertEquals(20f, hp(w.zombies.get(1)));
    }
}
