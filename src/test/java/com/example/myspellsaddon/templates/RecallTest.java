/*
 * Casts the recall template repeatedly while moving the caster and compares its position. Casts
 * alternate: one stores the current position as an anchor, the next returns the caster there and
 * sends 72 particles in total, and the one after stores a fresh anchor without moving. An anchor
 * past its expiry is replaced instead of used.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import org.junit.jupiter.api.Test;

class RecallTest extends SpellTestBase {

    @Test
    void secondCastReturnsToAnchorThenThirdSetsANewOne() {
        Example w = world();
        w.caster.m_6034_(2, 0, -3);
        w.cast("recall_template");
        w.caster.m_6034_(5, 0, 5);
        w.tick(50);
        w.cast("recall_template");
        assertEquals("(2.00, 0.00, -3.00)", w.caster.m_20182_().toString());
        assertEquals(72, w.level.particles().stream().mapToInt(p -> p.count()).sum());
        w.caster.m_6034_(5, 0, 5);
        w.cast("recall_template");
        assertEquals("(5.00, 0.00, 5.00)", w.caster.m_20182_().toString());
    }

    @Test
    void expiredAnchorIsReplacedWithoutTeleport() {
        Example w = world();
        save(w, "recall_template", "anchorExpiryTicks", "10");
        w.cast("recall_template");
        w.caster.m_6034_(5, 0, 5);
        w.tick(11);
        w.cast("recall_template");
        // With a 10-tick expiry, an anchor 11 ticks old is not used; this cast stores (5, 0, 5)
        // instead.
        assertEquals("(5.00, 0.00, 5.00)", w.caster.m_20182_().toString());
        w.caster.m_6034_(0, 0, 0);
        w.tick(10);
        w.cast("recall_template");
        // The anchor at (5, 0, 5) is exactly 10 ticks old and still valid, so this cast returns
        // there.
        assertEquals("(5.00, 0.00, 5.00)", w.caster.m_20182_().toString());
    }
}
