/*
 * Covers corkscrew_lance_template. A cast toward zombie 0 expects a 6-point hit plus three 3-point
 * shard hits within ten ticks. A cast after m_146922_(180f) expects only particles and no
 * CraftedBlockBoltProjectile.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;

import example.Example;

import org.junit.jupiter.api.Test;

class CorkscrewLanceTest extends SpellTestBase {
    @Test
    void lanceHitsTheFirstZombieThenThreeShardsHomeOnIt() {
        Example w = world();
        w.cast("corkscrew_lance_template");
        w.tick(10);
        // 20 - 6 - 9 leaves 5, and zombie 1 staying at 20 shows the lance stops at its first hit.
        assertEquals(20f - 6f - 3 * 3f, hp(w.zombies.get(0)));
        assertEquals(20f, hp(w.zombies.get(1)));
    }

    @Test
    void lanceAwayFromEveryoneRunsSeventeenStepsAndSpawnsNoShard() {
        Example w = world();
        w.caster.m_146922_(180f);
        w.cast("corkscrew_lance_template");
        w.tick(30);
        // 51 entries are 17 steps times 3 particles, and the entity filter confirms that a miss
        // spawns no shard.
        assertEquals(17 * 3, w.level.particles().size());
        assertEquals(0, w.level.entities().stream().filter(e -> e instanceof CraftedBlockBoltProjectile).count());
        assertEquals(20f, hp(w.zombies.get(0)));
    }
}
