/*
 * Checks the void ring channel template. It counts live falling-block props and tracks health and
 * effects on zombies in the inner band, the outer band and the gap between them across the pulses.
 * A second case saves an outerRadius smaller than innerRadius.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.FallingBlockEntity;
import org.junit.jupiter.api.Test;

class VoidRingChannelTest extends SpellTestBase {
    private static final String SPELL = "void_ring_channel_template";

    private static long props(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_()).count();
    }

    @Test
    void bothBandsHitEachPulseAndTheGapIsSafe() {
        Example w = world();
        // gap stands at 4.5, between the two bands, and must end at full health.
        var gap = zombie(w, 4.5, 0, 0);
        var inner = w.zombies.get(0);
        w.cast(SPELL);
        // The cast raises 28 props at once; six ticks later all are gone.
        assertEquals(28, props(w));
        assertEquals(16f, hp(inner));
        assertEquals(16f, hp(w.zombies.get(1)));
        assertEquals(40, inner.m_21124_(MobEffects.f_19597_).m_19557_());
        assertEquals(1, inner.m_21124_(MobEffects.f_19597_).m_19564_());
        assertEquals(60, inner.m_21124_(MobEffects.f_19604_).m_19557_());
        w.tick(6);
        assertEquals(0, props(w));
        w.tick(54);
        // At 60 ticks inner has gone from 16 to 4. That is three more pulses of 4, one every 20
        // ticks, and the next pulse kills it.
        assertEquals(4f, hp(inner));
        w.tick(20);
        assertFalse(inner.m_6084_());
        assertFalse(w.zombies.get(1).m_6084_());
        assertEquals(20f, hp(gap));
        assertEquals(20f, hp(w.zombies.get(2)));
    }

    @Test
    void outerRadiusInsideTheInnerIsPushedOut() {
        Example w = world();
        // An outerRadius of 0 inside an innerRadius of 5 is pushed outward. zombies.get(0) is then
        // spared and zombies.get(1) is hit.
        save(w, SPELL, "innerRadius", "5");
        save(w, SPELL, "outerRadius", "0");
        w.cast(SPELL);
        assertEquals(20f, hp(w.zombies.get(0)));
        assertEquals(16f, hp(w.zombies.get(1)));
    }
}
