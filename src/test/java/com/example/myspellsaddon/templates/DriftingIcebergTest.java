/*
 * Tests drifting_iceberg_template with curveDegreesPerTick 0, so the drift is straight. Zombie 0
 * is moved to (0, 0, 5) and five FallingBlockEntity props drift forward without touching it for
 * six ticks. They hit it for 9 on the seventh tick and all vanish, while zombie 1 is spared. A
 * clusterSize of 0 still spawns one block.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class DriftingIcebergTest extends SpellTestBase {
    static long props(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_()).count();
    }

    @Test
    void driftsAheadAndShattersOnTheFirstZombieItReaches() {
        Example w = world();
        save(w, "drifting_iceberg_template", "curveDegreesPerTick", "0");
        Zombie z = w.zombies.get(0);
        // Fixing zombie 0 at (0, 0, 5) sets the distance, which puts the hit on tick 7.
        z.m_6034_(0, 0, 5);
        w.cast("drifting_iceberg_template");
        w.tick(6);
        assertEquals(20f, hp(z));
        assertEquals(5, props(w));
        w.tick(1);
        assertEquals(11f, hp(z));
        // Every prop is gone right after the hit, so the whole cluster shatters at once rather
        // than block by block.
        assertEquals(0, props(w));
        assertEquals(20f, hp(w.zombies.get(1)));
    }

    @Test
    void zeroClusterSizeStillSpawnsOneBlock() {
        Example w = world();
        save(w, "drifting_iceberg_template", "clusterSize", "0");
        // Zombie 0 is moved to (10, 0, 3), out of the way; the count is read right after the cast,
        // before any tick.
        w.zombies.get(0).m_6034_(10, 0, 3);
        w.cast("drifting_iceberg_template");
        assertEquals(1, props(w));
    }
}
