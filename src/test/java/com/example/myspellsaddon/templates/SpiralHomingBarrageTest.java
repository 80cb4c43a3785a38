/*
 * Casts spiral_homing_barrage_template and reads zombie health as its bolts land. Each bolt homes
 * on the nearest living zombie and moves on once that zombie dies. The second test saves shotCount
 * 0 and expects one bolt.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import org.junit.jupiter.api.Test;

class SpiralHomingBarrageTest extends SpellTestBase {

    @Test
    void eightBoltsThreeTicksApartHomeOnTheNearest() {
        Example w = world();
        w.cast("spiral_homing_barrage_template");
        w.tick(1);
        // At 5 damage per bolt, zombie 0 takes four bolts (20 to 0 by tick 10). Zombie 1 takes
        // three (5 left) and zombie 2 takes one (15 left), which accounts for all eight bolts.
        assertEquals(15f, hp(w.zombies.get(0)));
        w.tick(9);
        assertEquals(0f, hp(w.zombies.get(0)));
        w.tick(20);
        assertEquals(5f, hp(w.zombies.get(1)));
        assertEquals(15f, hp(w.zombies.get(2)));
    }

    @Test
    void shotCountBelowOneFiresOneBolt() {
        Example w = world();
        save(w, "spiral_homing_barrage_template", "shotCount", "0");
        w.cast("spiral_homing_barrage_template");
        w.tick(30);
        // With shotCount 0 a single 5-damage bolt is fired, so only zombie 0 drops, to 15.
        assertEquals(15f, hp(w.zombies.get(0)));
        assertEquals(20f, hp(w.zombies.get(1)));
    }
}
