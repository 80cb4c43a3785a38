/*
 * Checks the whirlwind flicker template. It follows the caster's position around a ring of radius
 * 6, one point every four ticks, and the health of the zombie near the second point. A second case
 * uses one whirlwind with no return to the origin.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import org.junit.jupiter.api.Test;

class WhirlwindFlickerTest extends SpellTestBase {
    private static final String SPELL = "whirlwind_flicker_template";

    /**
     * Compares the caster's m_20185_ and m_20189_ with x and z, within 1e-9.
     */
    private static void assertAt(Example w, double x, double z) {
        assertEquals(x, w.caster.m_20185_(), 1e-9);
        assertEquals(z, w.caster.m_20189_(), 1e-9);
    }

    @Test
    void flickersRoundTheRingStrikingThenReturns() {
        Example w = world();
        var nearPoint1 = w.zombies.get(1);
        w.cast(SPELL);
        // The cast itself places the caster at the first point (6, 0) and takes 2 from nearPoint1.
        assertAt(w, 6, 0);
        assertEquals(18f, hp(nearPoint1));
        w.tick(4);
        // Four ticks later the caster is 72 degrees further round, which gives five points at four
        // ticks each.
        double a = Math.toRadians(72);
        assertAt(w, 6 * Math.cos(a), 6 * Math.sin(a));
        assertEquals(10f, hp(nearPoint1));
        w.tick(16);
        // At 20 ticks the caster is back at (0, 0) and nearPoint1 has fallen to 6.
        assertAt(w, 0, 0);
        assertEquals(6f, hp(nearPoint1));
        w.tick(30);
        assertFalse(nearPoint1.m_6084_());
        assertEquals(20f, hp(w.zombies.get(0)));
        assertEquals(20f, hp(w.zombies.get(2)));
    }

    @Test
    void singleWhirlwindBecomesTwoOpposite() {
        Example w = world();
        // A whirlwindCount of 1 gives two opposite points, so after four ticks the caster is at
        // (-6, 0). Because returnToOrigin is false, the caster is still there ten ticks later.
        save(w, SPELL, "whirlwindCount", "1");
        save(w, SPELL, "returnToOrigin", "false");
        w.cast(SPELL);
        w.tick(4);
        assertAt(w, -6, 0);
        w.tick(10);
        assertAt(w, -6, 0);
    }
}
