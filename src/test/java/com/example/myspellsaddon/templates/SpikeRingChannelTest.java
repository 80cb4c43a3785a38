/*
 * Casts spike_ring_channel_template and checks that each pulse hits every zombie inside the ring,
 * including one placed off the look line. The spike props are short-lived and disappear between
 * pulses. The second test saves ringSteps below 4 and expects it raised.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class SpikeRingChannelTest extends SpellTestBase {
    private static final String SPELL = "spike_ring_channel_template";

    private static long spikes(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_()).count();
    }

    @Test
    void fivePulsesHitEverythingInsideTheRing() {
        Example w = world();
        Zombie side = zombie(w, -4, 0, 2);
        save(w, SPELL, "damagePerPulse", "3");
        w.cast(SPELL);
        // With damagePerPulse 3, the pulse on cast takes the side zombie from 20 to 17, and 32
        // spikes stand.
        assertEquals(17f, hp(side));
        assertEquals(32, spikes(w));
        w.tick(10);
        assertEquals(0, spikes(w));
        w.tick(10);
        // The spikes are gone by tick 10. Tick 20 brings zombie 0's second pulse (17 to 14). By
        // tick 120 zombie 0 and the side zombie are both at 5, which is five pulses of 3. Zombie
        // 1, outside the ring, keeps 20.
        assertEquals(14f, hp(w.zombies.get(0)));
        w.tick(100);
        assertEquals(5f, hp(w.zombies.get(0)));
        assertEquals(5f, hp(side));
        assertEquals(20f, hp(w.zombies.get(1)));
    }

    @Test
    void ringStepsBelowFourAreRaised() {
        Example w = world();
        save(w, SPELL, "ringSteps", "2");
        w.cast(SPELL);
        // ringSteps 2 is raised to 4, and 8 spikes are expected.
        assertEquals(8, spikes(w));
    }
}
