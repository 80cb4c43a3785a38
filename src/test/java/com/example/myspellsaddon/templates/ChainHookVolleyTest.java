/*
 * Casts the chain hook volley template, where each chain damages every zombie on its line and the
 * hooked group is then pulled toward one another. With hookCount 0 one chain still fires, but
 * nothing is pulled.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;

import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class ChainHookVolleyTest extends SpellTestBase {
    @Test
    void eachChainHitsAllOnItsLineThenPullsTheGroupTogether() {
        Example w = world();
        List<Zombie> z = w.zombies;
        w.cast("chain_hook_volley_template");
        // Zombie 0 lies on three lines, zombie 1 on two and zombie 2 on one, at 5 per line.
        assertEquals(5f, hp(z.get(0)));
        assertEquals(10f, hp(z.get(1)));
        assertEquals(15f, hp(z.get(2)));
        // The outer zombies are pulled 0.35 toward the middle along z and the middle one stays
        // still, with no sideways motion; 36 particle entries are sent.
        assertEquals(0.35, z.get(0).m_20184_().f_82481_, 1e-6);
        assertTrue(z.get(0).f_19864_);
        assertEquals(0.0, z.get(1).m_20184_().m_82556_());
        assertEquals(-0.35, z.get(2).m_20184_().f_82481_, 1e-6);
        assertEquals(0.0, z.get(0).m_20184_().f_82479_, 1e-9);
        assertEquals(36, w.level.particles().size());
    }

    @Test
    void aZeroHookCountStillFiresOneChainWithoutPull() {
        Example w = world();
        save(w, "chain_hook_volley_template", "hookCount", "0");
        w.cast("chain_hook_volley_template");
        // One chain hits only zombie 0 for 5 and leaves it unmoved.
        assertEquals(15f, hp(w.zombies.get(0)));
        assertEquals(20f, hp(w.zombies.get(1)));
        assertEquals(0.0, w.zombies.get(0).m_20184_().m_82556_());
    }
}
