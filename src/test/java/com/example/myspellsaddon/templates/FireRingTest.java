/*
 * Checks that fire_ring_template raises an outer radius set below the inner one. With innerRadius
 * 2.5 and outerRadius 1, zombie 0 still loses 8 and zombie 1 keeps 20. The ring therefore reaches
 * past 2.5 instead of coming out empty.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import org.junit.jupiter.api.Test;

class FireRingTest extends SpellTestBase {
    @Test
    void outerRadiusBelowTheInnerIsRaisedToHalfABlockBeyondIt() {
        Example w = world();
        save(w, "fire_ring_template", "innerRadius", "2.5");
        save(w, "fire_ring_template", "outerRadius", "1");
        w.cast("fire_ring_template");
        assertEquals(12f, hp(w.zombies.get(0)));
        assertEquals(20f, hp(w.zombies.get(1)));
    }
}
