/*
 * Casts the reactive spike ward template and counts live falling-block props while watching zombie
 * health. A nearby zombie sets the ward off at once for 6 damage and 20 props, and the props are
 * gone within 10 ticks. The ward fires again on tick 40, not tick 39, and the second zombie stays
 * at 20.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.item.FallingBlockEntity;
import org.junit.jupiter.api.Test;

class ReactiveSpikeWardTest extends SpellTestBase {

    /**
     * Removed entities are excluded, so the count drops to 0 once the props expire.
     */
    private static long spikes(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_()).count();
    }

    @Test
    void nearbyZombieSetsOffSpikeRingEveryFortyTicks() {
        Example w = world();
        w.cast("reactive_spike_ward_template");
        assertEquals(14f, hp(w.zombies.get(0)));
        assertEquals(20, spikes(w));
        // This looks at any falling block, removed or not; the first one sits at x = 5.5.
        assertEquals(5.5, w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity)
                .findFirst().get().m_20185_());
        w.tick(10);
        assertEquals(0, spikes(w));
        w.tick(29);
        assertEquals(14f, hp(w.zombies.get(0)));
        w.tick(1);
        assertEquals(8f, hp(w.zombies.get(0)));
        assertEquals(20f, hp(w.zombies.get(1)));
    }

    @Test
    void spikeCountAboveSixteenIsCapped() {
        Example w = world();
        save(w, "reactive_spike_ward_template", "spikeCount", "50");
        w.cast("reactive_spike_ward_template");
        // With the count capped at sixteen, 32 live props means two props per spike.
        assertEquals(32, spikes(w));
    }
}
