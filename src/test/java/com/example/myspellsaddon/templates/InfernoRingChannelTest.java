/*
 * Tests an expanding fire ring. The cast spawns 16 FallingBlockEntity props, which are gone after
 * 6 ticks, and hits the first zombie for 4 with f_19597_ amplifier 1, f_19613_ for 60 ticks and
 * m_20094_ of 80. By tick 100 the first two zombies are at 12 and the third is untouched.
 * ringSteps of 100 is capped at 32 props.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class InfernoRingChannelTest extends SpellTestBase {

    private static long props(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_()).count();
    }

    @Test
    void expandingRingHitsEachZombieOnTheTwoPulsesWhoseBandReachesIt() {
        Example w = world();
        List<Zombie> z = w.zombies;
        w.cast("inferno_ring_channel_template");
        assertEquals(16, props(w));
        assertEquals(16f, hp(z.get(0)));
        assertEquals(1, z.get(0).m_21124_(MobEffects.f_19597_).m_19564_());
        assertEquals(60, z.get(0).m_21124_(MobEffects.f_19613_).m_19557_());
        assertEquals(80, z.get(0).m_20094_());
        w.tick(6);
        assertEquals(0, props(w));
        w.tick(94);
        // Each of the first two zombies ends at 12, which is 4 from each of the two pulses that
        // reached it.
        assertEquals(List.of(12f, 12f, 20f), z.stream().map(SpellTestBase::hp).toList());
        // At tick 100 the second zombie has f_19613_ 20 and m_20094_ 40, less than the 60 and 80
        // the first zombie had right after the cast.
        assertEquals(20, z.get(1).m_21124_(MobEffects.f_19613_).m_19557_());
        assertEquals(40, z.get(1).m_20094_());
    }

    @Test
    void ringStepsAboveTheCapGiveThirtyTwoProps() {
        Example w = world();
        save(w, "inferno_ring_channel_template", "ringSteps", "100");
        w.cast("inferno_ring_channel_template");
        assertEquals(32, props(w));
    }
}
