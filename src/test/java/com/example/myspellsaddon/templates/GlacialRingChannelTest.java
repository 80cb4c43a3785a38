/*
 * Tests a channelled ring shown by FallingBlockEntity props. The cast spawns 16 props, the first
 * at x 9.5 and y 0, and hits the third zombie at once. The props are gone 6 ticks later, and by
 * tick 100 each zombie has lost health on the pulses whose band reached it. Saving ringSteps as
 * 100 checks the cap of 32 props.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class GlacialRingChannelTest extends SpellTestBase {
    private static final String SPELL = "glacial_ring_channel_template";

    /**
     * Collects FallingBlockEntity instances that m_213877_ does not report as removed. The get(0)
     * checks in the tests depend on the order that entities() returns.
     */
    private static List<FallingBlockEntity> props(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_())
                .map(e -> (FallingBlockEntity) e).toList();
    }

    @Test
    void contractingRingHitsEachBandInTurn() {
        Example w = world();
        List<Zombie> z = w.zombies;
        w.cast(SPELL);
        assertEquals(16, props(w).size());
        assertEquals(9.5, props(w).get(0).m_20185_());
        assertEquals(0.0, props(w).get(0).m_20186_());
        // Only the third zombie is hit on the cast. It loses 3.5 and gets f_19597_ for 60 ticks at
        // amplifier 2.
        assertEquals(16.5f, hp(z.get(2)));
        MobEffectInstance slow = z.get(2).m_21124_(MobEffects.f_19597_);
        assertEquals(60, slow.m_19557_());
        assertEquals(2, slow.m_19564_());
        w.tick(6);
        assertEquals(0, props(w).size());
        w.tick(94);
        // At tick 100 the first and third zombies are at 16.5, one hit of 3.5 each, and the second
        // is at 13, two hits.
        assertEquals(16.5f, hp(z.get(0)));
        assertEquals(13f, hp(z.get(1)));
        assertEquals(16.5f, hp(z.get(2)));
    }

    @Test
    void ringStepsAreCappedAt32() {
        Example w = world();
        // 100 steps is over the cap, and the test expects exactly 32 props.
        save(w, SPELL, "ringSteps", "100");
        w.cast(SPELL);
        assertEquals(32, props(w).size());
    }
}
