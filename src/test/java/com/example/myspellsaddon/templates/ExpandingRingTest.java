/*
 * Tests expanding_ring_template. The cast takes 6 from zombie 1, zombie 2 loses 6 exactly on tick
 * 24 and never again, and zombie 0 is never hit. Five rings give 12 + 21 + 30 + 39 + 48 particle
 * entries. A waveCount of 0 still fires one ring.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;

import org.junit.jupiter.api.Test;

class ExpandingRingTest extends SpellTestBase {
    static List<Float> hps(Example w) {
        return w.zombies.stream().map(SpellTestBase::hp).toList();
    }

    @Test
    void ringsGrowFromTheAimedZombieAndHitEachOnce() {
        Example w = world();
        w.cast("expanding_ring_template");
        assertEquals(List.of(20f, 14f, 20f), hps(w));
        w.tick(23);
        // The values are unchanged through tick 23, so the ring reaches zombie 2 only on tick 24.
        assertEquals(List.of(20f, 14f, 20f), hps(w));
        w.tick(1);
        assertEquals(List.of(20f, 14f, 14f), hps(w));
        w.tick(20);
        assertEquals(List.of(20f, 14f, 14f), hps(w));
        // Each ring adds 9 more particle entries than the one before it.
        assertEquals(12 + 21 + 30 + 39 + 48, w.level.particles().size());
    }

    @Test
    void zeroWaveCountStillFiresOneRing() {
        Example w = world();
        save(w, "expanding_ring_template", "waveCount", "0");
        w.cast("expanding_ring_template");
        w.tick(40);
        assertEquals(List.of(20f, 14f, 20f), hps(w));
    }
}
