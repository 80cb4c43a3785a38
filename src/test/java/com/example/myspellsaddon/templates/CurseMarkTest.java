/*
 * Checks that curse_mark_template raises later damage on its target. ring casts
 * fire_ring_template, saved here with outerRadius 8 and damage 4, and returns the zombies' hp
 * values. The marked zombie 0 loses 6 instead of 4 until 200 ticks pass. With maxRange 2, nobody
 * is marked.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;

import org.junit.jupiter.api.Test;

class CurseMarkTest extends SpellTestBase {

    /**
     * The values are read after each cast, so calling ring twice in one test adds up both rounds
     * of damage.
     */
    private static List<Float> ring(Example w) {
        w.cast("fire_ring_template");
        return w.zombies.stream().map(SpellTestBase::hp).toList();
    }

    @Test
    void markedTargetTakesHalfAgainUntilTheMarkEnds() {
        Example w = world();
        save(w, "fire_ring_template", "outerRadius", "8");
        save(w, "fire_ring_template", "damage", "4");
        w.cast("curse_mark_template");
        // The mark particle is expected at y 0.3 + 1.95 and at z 3.0, the z of zombie 0.
        assertEquals(0.3 + 1.95, w.level.particles().get(0).y(), 1e-6);
        assertEquals(3.0, w.level.particles().get(0).z());
        assertEquals(List.of(14f, 16f, 20f), ring(w));
        w.tick(200);
        // After 200 ticks zombies 0 and 1 both lose 4, so the extra damage has ended.
        assertEquals(List.of(10f, 12f, 20f), ring(w));
    }

    @Test
    void noTargetInRangeMarksNobody() {
        Example w = world();
        save(w, "curse_mark_template", "maxRange", "2");
        w.cast("curse_mark_template");
        assertTrue(w.level.particles().isEmpty());
        // No ring settings are saved here, so the defaults apply: zombie 0 loses 8 with no bonus,
        // and the others keep 20.
        assertEquals(List.of(12f, 20f, 20f), ring(w));
    }
}
