/*
 * Casts the remote detonated bomb template and follows its live CraftedBlockBoltProjectile
 * entities. The bomb halts at z = 2.9, short of the first zombie, without hurting it. Recasting
 * removes the bomb and leaves eight shrapnel bolts. These kill the first zombie on the next tick
 * while the second keeps 20 health.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;
import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;
import example.Example;
import java.util.List;
import org.junit.jupiter.api.Test;

class RemoteDetonatedBombTest extends SpellTestBase {
    /**
     * Removed projectiles are filtered out, so after a detonation the list holds only the
     * shrapnel.
     */
    static List<CraftedBlockBoltProjectile> bolts(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof CraftedBlockBoltProjectile && !e.m_213877_())
                .map(e -> (CraftedBlockBoltProjectile) e).toList();
    }

    @Test
    void bombStopsOnTheZombieAndTheRecastSendsShrapnel() {
        Example w = world();
        w.cast("remote_detonated_bomb_template");
        w.tick(13);
        CraftedBlockBoltProjectile bomb = bolts(w).get(0);
        assertEquals(2.9, bomb.m_20182_().f_82481_, 1e-6);
        assertEquals(20f, hp(w.zombies.get(0)));
        w.cast("remote_detonated_bomb_template");
        assertTrue(bomb.m_213877_());
        assertEquals(8, bolts(w).size());
        w.tick(1);
        assertEquals(0f, hp(w.zombies.get(0)));
        assertEquals(20f, hp(w.zombies.get(1)));
    }

    @Test
    void zeroArmedTicksDetonatesTheTickAfterArming() {
        Example w = world();
        save(w, "remote_detonated_bomb_template", "maxArmedTicks", "0");
        w.cast("remote_detonated_bomb_template");
        w.tick(4);
        // With zero armed ticks no recast is needed; the bomb has burst by tick 4, and its bolts
        // land one tick later.
        assertEquals(8, bolts(w).size());
        w.tick(1);
        assertEquals(0f, hp(w.zombies.get(0)));
    }
}
