/*
 * Checks the whirlwind pull template. Right after the cast it asserts the motion vectors and
 * health of zombies inside and outside a six-block reach. A second case puts a zombie exactly on
 * the centre.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class WhirlwindPullTest extends SpellTestBase {
    private static final String SPELL = "whirlwind_pull_template";

    /**
     * Compares each of the three Vec3 fields with the expected x, y and z, within 1e-6.
     */
    private static void assertMotion(double x, double y, double z, Vec3 v) {
        assertEquals(x, v.f_82479_, 1e-6);
        assertEquals(y, v.f_82480_, 1e-6);
        assertEquals(z, v.f_82481_, 1e-6);
    }

    @Test
    void pullsInAndHurtsEverythingWithinSix() {
        Example w = world();
        var side = zombie(w, -4, 0, 0);
        w.cast(SPELL);
        // Zombies on +z get -0.4 on z toward the centre plus a 0.05 lift, while side at x = -4
        // gets +0.4 on x.
        assertMotion(0, 0.05, -0.4, w.zombies.get(0).m_20184_());
        assertMotion(0, 0.05, -0.4, w.zombies.get(1).m_20184_());
        assertMotion(0.4, 0.05, 0, side.m_20184_());
        // The pull leaves side's f_19864_ set to true.
        assertTrue(side.f_19864_);
        assertEquals(15f, hp(w.zombies.get(0)));
        assertEquals(15f, hp(side));
        // zombies.get(2) lies outside the reach, so its motion stays zero and its health stays
        // full.
        assertMotion(0, 0, 0, w.zombies.get(2).m_20184_());
        assertEquals(20f, hp(w.zombies.get(2)));
    }

    @Test
    void targetOnTheCentreIsOnlyLifted() {
        Example w = world();
        var centre = zombie(w, 0, 0, 0);
        w.cast(SPELL);
        // A target on the centre has no direction to pull along, so it only gets the 0.05 lift,
        // and it still loses 5.
        assertMotion(0, 0.05, 0, centre.m_20184_());
        assertEquals(15f, hp(centre));
    }
}
