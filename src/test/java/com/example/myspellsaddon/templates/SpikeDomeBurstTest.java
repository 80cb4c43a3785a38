/*
 * Casts spike_dome_burst_template and counts the live falling-block shell, which stays at 24 while
 * the spell lasts. Zombie health shows a burst landing every 30 ticks. The second test saves
 * spikesPerBurst below 3 and expects the count raised so that a zombie placed off the main line is
 * still hit.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class SpikeDomeBurstTest extends SpellTestBase {

    private static long shell(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_()).count();
    }

    @Test
    void shellOfTwentyFourFollowsAndBurstsHitEveryThirtyTicks() {
        Example w = world();
        Zombie z = w.zombies.get(0);
        w.cast("spike_dome_burst_template");
        assertEquals(24, shell(w));
        // No damage lands by tick 29, and the first burst takes 6 at tick 30. By tick 90 two more
        // bursts leave zombie 0 at 2 (20 minus 18). At tick 120 the shell is gone and no fourth
        // burst has hit.
        w.tick(29);
        assertEquals(24, shell(w));
        assertEquals(20f, hp(z));
        w.tick(1);
        assertEquals(14f, hp(z));
        w.tick(60);
        assertEquals(2f, hp(z));
        assertEquals(24, shell(w));
        assertEquals(20f, hp(w.zombies.get(1)));
        w.tick(30);
        assertEquals(0, shell(w));
        assertEquals(2f, hp(z));
    }

    @Test
    void spikesPerBurstBelowThreeIsRaised() {
        Example w = world();
        // This zombie lies 2 blocks from the origin (the square root of 1 plus 3). The expected 6
        // damage after one burst shows that a spike reaches it once spikesPerBurst 1 is raised.
        Zombie z = zombie(w, -1, 0, 1.732);
        save(w, "spike_dome_burst_template", "spikesPerBurst", "1");
        w.cast("spike_dome_burst_template");
        w.tick(30);
        assertEquals(14f, hp(z));
    }
}
