/*
 * Casts the rapid combo chain template and tracks the nearest zombie's health. Hits of 3, 4 and a
 * finisher of 11 land on the cast and 5 and 10 ticks later: 20 − 3 − 4 − 11 = 2. Nothing follows,
 * and the second zombie is never touched.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class RapidComboChainTest extends SpellTestBase {

    @Test
    void hitsNearestThreeTimesFiveTicksApartWithFinisher() {
        Example w = world();
        Zombie z = w.zombies.get(0);
        w.cast("rapid_combo_chain_template");
        assertEquals(17f, hp(z));
        w.tick(4);
        assertEquals(17f, hp(z));
        w.tick(1);
        assertEquals(13f, hp(z));
        w.tick(5);
        assertEquals(2f, hp(z));
        w.tick(20);
        assertEquals(2f, hp(z));
        assertEquals(20f, hp(w.zombies.get(1)));
    }

    @Test
    void hitCountBelowOneGivesOneFinisherHit() {
        Example w = world();
        save(w, "rapid_combo_chain_template", "hitCount", "0");
        w.cast("rapid_combo_chain_template");
        w.tick(30);
        // A hit count of 0 still deals the single 11-point finisher: 20 − 11 = 9 would be wrong,
        // since the lone hit is the finisher, leaving 11.
        assertEquals(11f, hp(w.zombies.get(0)));
    }
}
