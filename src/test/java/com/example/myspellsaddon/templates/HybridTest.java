/*
 * Tests a template that casts two other templates by name, each with its defaults. fire_ring and
 * petrify together leave the first zombie at 12 with FROZEN for 60 ticks. An empty name and an
 * unknown name add no particles and no damage.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.MySpellsAddon;
import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;

import org.junit.jupiter.api.Test;

class HybridTest extends SpellTestBase {

    /**
     * Saves both component names before the single cast and returns the world for the checks.
     */
    private static Example hybrid(String first, String second) {
        Example w = world();
        save(w, "hybrid_template", "firstComponent", first);
        save(w, "hybrid_template", "secondComponent", second);
        w.cast("hybrid_template");
        return w;
    }

    @Test
    void castsBothNamedComponentsWithTheirDefaults() {
        Example w = hybrid("fire_ring", "petrify");
        assertEquals(List.of(12f, 20f, 20f), w.zombies.stream().map(SpellTestBase::hp).toList());
        assertEquals(60, w.zombies.get(0).m_21124_(MySpellsAddon.FROZEN.get()).m_19557_());
    }

    @Test
    void emptyOrUnknownComponentsCastNothing() {
        Example w = hybrid("", "nope");
        assertTrue(w.level.particles().isEmpty());
        assertEquals(List.of(20f, 20f, 20f), w.zombies.stream().map(SpellTestBase::hp).toList());
    }
}
