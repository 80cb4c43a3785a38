/*
 * Checks that casting taunt_pulse_template makes mobs inside a cube around the caster target it,
 * read through m_5448_. The second test saves a negative radius and expects the same cube.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import org.junit.jupiter.api.Test;

class TauntPulseTest extends SpellTestBase {
    private static final String SPELL = "taunt_pulse_template";

    @Test
    void mobsInTheCubeTargetTheCaster() {
        Example w = world();
        // A zombie at (7.5, 0, 7.5) is about 10.6 blocks from the origin yet is still taunted, so
        // the region is a cube. The same zombie is out of reach in TauntTest.
        var corner = zombie(w, 7.5, 0, 7.5);
        w.cast(SPELL);
        assertEquals(w.caster, w.zombies.get(0).m_5448_());
        assertEquals(w.caster, w.zombies.get(1).m_5448_());
        assertEquals(w.caster, corner.m_5448_());
        // Zombie 2 is outside the cube and keeps no target.
        assertNull(w.zombies.get(2).m_5448_());
    }

    @Test
    void negativeRadiusSpansTheSameCube() {
        Example w = world();
        // radius -8 still reaches zombie 1 and not zombie 2, the same result as the default.
        save(w, SPELL, "radius", "-8");
        w.cast(SPELL);
        assertEquals(w.caster, w.zombies.get(1).m_5448_());
        assertNull(w.zombies.get(2).m_5448_());
    }
}
