/*
 * Checks the wall template. The cast lays a row of zones ahead of the caster, and the test asserts
 * which entities carry the f_19597_ effect and with what duration and amplifier. It also checks
 * that nobody is hurt and sums the particles sent. A second case sets segmentCount to 0.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

class WallTest extends SpellTestBase {
    private static final String SPELL = "wall_template";

    @Test
    void rowOfZonesThreeAheadSlowsWhatIsInIt() {
        Example w = world();
        // edge at x = 3 falls inside the row's reach, while past at x = 5 lies beyond it.
        var edge = zombie(w, 3, 0, 3);
        var past = zombie(w, 5, 0, 3);
        w.cast(SPELL);
        var slow = w.zombies.get(0).m_21124_(MobEffects.f_19597_);
        assertEquals(60, slow.m_19557_());
        assertEquals(0, slow.m_19564_());
        assertEquals(60, edge.m_21124_(MobEffects.f_19597_).m_19557_());
        assertNull(past.m_21124_(MobEffects.f_19597_));
        assertNull(w.zombies.get(1).m_21124_(MobEffects.f_19597_));
        assertNull(w.caster.m_21124_(MobEffects.f_19597_));
        assertEquals(20f, hp(w.zombies.get(0)));
        // The counts of every particle packet sent add up to 120.
        assertEquals(120, w.level.particles().stream().mapToInt(p -> p.count()).sum());
    }

    @Test
    void zeroSegmentsStillMakesTheCentreOne() {
        Example w = world();
        var edge = zombie(w, 3, 0, 3);
        // A segmentCount of 0 still leaves the centre zone: zombies.get(0) is slowed, but edge at
        // x = 3 is not.
        save(w, SPELL, "segmentCount", "0");
        w.cast(SPELL);
        assertEquals(60, w.zombies.get(0).m_21124_(MobEffects.f_19597_).m_19557_());
        assertNull(edge.m_21124_(MobEffects.f_19597_));
    }
}
