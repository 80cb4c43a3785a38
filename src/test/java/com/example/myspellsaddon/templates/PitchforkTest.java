/*
 * Casts the pitchfork template and checks health after each fan of 4-damage bolts. Five bolts kill
 * the first zombie on tick 1 (5 × 4 = 20), the second falls four ticks later, and the third has
 * lost 12 by tick 9.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import org.junit.jupiter.api.Test;

class PitchforkTest extends SpellTestBase {
    @Test
    void fiveFansOfFiveBoltsHit4Each() {
        Example w = world();
        w.cast("pitchfork_template");
        w.tick(1);
        assertEquals(0f, hp(w.zombies.get(0)));
        assertEquals(20f, hp(w.zombies.get(1)));
        w.tick(4);
        assertEquals(0f, hp(w.zombies.get(1)));
        w.tick(4);
        assertEquals(8f, hp(w.zombies.get(2)));
    }

    @Test
    void zeroFanCountFiresOneBoltPerFan() {
        Example w = world();
        save(w, "pitchfork_template", "fanCount", "0");
        w.cast("pitchfork_template");
        w.tick(1);
        // One bolt remains: 20 − 4 = 16.
        assertEquals(16f, hp(w.zombies.get(0)));
    }
}
