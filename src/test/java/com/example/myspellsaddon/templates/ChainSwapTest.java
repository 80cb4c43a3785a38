/*
 * Casts the chain swap template: the caster trades places with the nearest target in range and
 * damages it. With nobody in range nothing moves and no particles are sent.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class ChainSwapTest extends SpellTestBase {
    @Test
    void swapsPlacesWithTheNearestAndHitsIt() {
        Example w = world();
        Zombie near = w.zombies.get(0);
        // Zombie 0 moves to (2, 0, 1) so the swap is visible on both axes.
        near.m_6034_(2, 0, 1);
        save(w, "chain_swap_template", "damage", "3");
        w.cast("chain_swap_template");
        // The caster ends at the zombie's old spot, and the zombie ends at the origin having lost
        // 3; zombie 1 at z 6 is not touched.
        assertEquals(2.0, w.caster.m_20185_());
        assertEquals(1.0, w.caster.m_20189_());
        assertEquals(0.0, near.m_20185_());
        assertEquals(0.0, near.m_20189_());
        assertEquals(17f, hp(near));
        assertEquals(6.0, w.zombies.get(1).m_20189_());
        assertEquals(4, w.level.particles().size());
    }

    @Test
    void nobodyInRangeDoesNothing() {
        Example w = world();
        // A maxRange of 2 leaves zombie 0 at z 3 out of reach.
        save(w, "chain_swap_template", "maxRange", "2");
        w.cast("chain_swap_template");
        assertEquals(0.0, w.caster.m_20189_());
        assertEquals(3.0, w.zombies.get(0).m_20189_());
        assertTrue(w.level.particles().isEmpty());
    }
}
