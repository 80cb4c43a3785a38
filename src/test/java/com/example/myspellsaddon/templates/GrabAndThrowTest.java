/*
 * Tests a grab-and-throw. The cast lifts the nearest zombie by 0.05, and six ticks later it is
 * thrown with a vector of length 1.6 and slope 0.35. It hits the second zombie for 5 on the way
 * and takes 10 itself by tick 38. The caster and the third zombie are untouched, and a grabRange
 * of 2 grabs nothing.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import java.util.List;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class GrabAndThrowTest extends SpellTestBase {
    private static final String SPELL = "grab_and_throw_template";

    @Test
    void throwsNearestAlongLookBowlingThroughThenImpacts() {
        Example w = world();
        List<Zombie> z = w.zombies;
        w.cast(SPELL);
        assertEquals(0.05, z.get(0).m_20184_().f_82480_);
        w.tick(6);
        Vec3 v = z.get(0).m_20184_();
        // The direction (1, 0.35) is scaled to length 1.6. Its norm is sqrt(1.1225) ≈ 1.0595, so
        // f_82481_ ≈ 1.510 and f_82480_ ≈ 0.529.
        assertEquals(1.6 / Math.sqrt(1 + 0.35 * 0.35), v.f_82481_, 1e-6);
        assertEquals(0.35 * 1.6 / Math.sqrt(1 + 0.35 * 0.35), v.f_82480_, 1e-6);
        w.tick(2);
        // Two ticks after the throw the second zombie has lost 5, while the thrown zombie is still
        // at 20.
        assertEquals(15f, hp(z.get(1)));
        assertEquals(20f, hp(z.get(0)));
        w.tick(30);
        assertEquals(10f, hp(z.get(0)));
        assertEquals(15f, hp(z.get(1)));
        assertEquals(20f, hp(z.get(2)));
        assertEquals(20f, hp(w.caster));
    }

    @Test
    void nothingInGrabRangeDoesNothing() {
        Example w = world();
        save(w, SPELL, "grabRange", "2");
        w.cast(SPELL);
        w.tick(40);
        for (Zombie z : w.zombies) assertEquals(20f, hp(z));
        // f_82480_ of the nearest zombie stays 0, which shows it was never lifted.
        assertEquals(0.0, w.zombies.get(0).m_20184_().f_82480_);
    }
}
