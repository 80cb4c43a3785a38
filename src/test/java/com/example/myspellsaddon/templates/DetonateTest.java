/*
 * Checks detonate_template with damage 5 and fallHeight 14. The cast spawns a
 * CraftedStrikeCarrierProjectile at m_20186_ 14.0 and m_20189_ 3.0, over zombie 0. On tick 40, not
 * 39, zombies 0 and 1 lose 5 while zombie 2 and the caster are untouched. With maxRange 2, no
 * particles appear and the entity count stays at 4.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.*;

import com.example.myspellsaddon.SpellTestBase;
import com.example.myspellsaddon.entity.CraftedStrikeCarrierProjectile;

import example.Example;

import org.junit.jupiter.api.Test;

class DetonateTest extends SpellTestBase {
    @Test
    void fuseBlastsTheCubeAroundTheNearestZombie() {
        Example w = world();
        save(w, "detonate_template", "damage", "5");
        save(w, "detonate_template", "fallHeight", "14");
        w.cast("detonate_template");
        // Comparing with == against 14.0 and 3.0 needs the carrier's coordinates to be exactly
        // these values, with no offset.
        assertTrue(w.level.entities().stream().anyMatch(e -> e instanceof CraftedStrikeCarrierProjectile
                && e.m_20186_() == 14.0 && e.m_20189_() == 3.0));
        w.tick(39);
        // Hp is still 20 after 39 ticks, so the fuse runs exactly 40 ticks.
        assertEquals(20f, hp(w.zombies.get(0)));
        w.tick(1);
        assertEquals(15f, hp(w.zombies.get(0)));
        assertEquals(15f, hp(w.zombies.get(1)));
        assertEquals(20f, hp(w.zombies.get(2)));
        assertEquals(20f, hp(w.caster));
        assertEquals(4, w.level.entities().size()); // the carrier falling past a block a tick stopped on the floor
    }

    @Test
    void noTargetWithinRangeDoesNothing() {
        Example w = world();
        save(w, "detonate_template", "maxRange", "2");
        w.cast("detonate_template");
        w.tick(41);
        // The count of 4 after 41 ticks matches the first test's final count, so no extra entity
        // remains.
        assertEquals(4, w.level.entities().size());
        assertTrue(w.level.particles().isEmpty());
        assertEquals(20f, hp(w.zombies.get(0)));
    }
}
