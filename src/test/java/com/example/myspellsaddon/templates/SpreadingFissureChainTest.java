/*
 * Casts spreading_fissure_chain_template and follows its eruptions by counting live falling-block
 * spikes and reading zombie health. Each eruption raises spikes that expire a few ticks later. The
 * second test saves a large eruptionCount with spacing 1 and expects a cap of sixteen.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class SpreadingFissureChainTest extends SpellTestBase {

    /**
     * Counts FallingBlockEntity instances whose m_213877_ check is false.
     */
    private static long spikes(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_()).count();
    }

    @Test
    void eruptionsMarchTwoBlocksEveryFourTicks() {
        Example w = world();
        Zombie near = w.zombies.get(0);
        w.cast("spreading_fissure_chain_template");
        // The first eruption on cast hits zombie 0 for 6 and raises 2 spikes. The next eruption
        // comes at tick 4 and hits it again (14 to 8).
        assertEquals(14f, hp(near));
        assertEquals(2, spikes(w));
        w.tick(3);
        assertEquals(14f, hp(near));
        w.tick(1);
        assertEquals(8f, hp(near));
        w.tick(4);
        // 6 spikes are live at tick 8 and 4 at tick 10, as the earlier ones expire. By tick 50
        // every spike is gone, and every zombie has taken two hits of 6 (20 to 8).
        assertEquals(6, spikes(w));
        assertEquals(14f, hp(w.zombies.get(1)));
        w.tick(2);
        assertEquals(4, spikes(w));
        w.tick(40);
        for (Zombie z : w.zombies) assertEquals(8f, hp(z));
        assertEquals(0, spikes(w));
    }

    @Test
    void eruptionCountIsCappedAtSixteen() {
        Example w = world();
        // With eruptionSpacing 1, the zombie at z 17.5 is expected to take exactly one hit of 6
        // after 100 ticks.
        Zombie far = zombie(w, 0, 0, 17.5);
        save(w, "spreading_fissure_chain_template", "eruptionCount", "40");
        save(w, "spreading_fissure_chain_template", "eruptionSpacing", "1");
        w.cast("spreading_fissure_chain_template");
        w.tick(100);
        assertEquals(14f, hp(far));
    }
}
