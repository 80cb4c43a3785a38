/*
 * Tests an orb that bursts for 8 on the first zombie after 2 ticks, leaving 3 child bolts. One
 * tick later the zombie is at 0 and one bolt remains. A childCount of 0 still drops one child.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;
import example.Example;
import org.junit.jupiter.api.Test;

class LeadBalloonTest extends SpellTestBase {
    static long bolts(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof CraftedBlockBoltProjectile && !e.m_213877_()).count();
    }

    @Test
    void orbBurstsFor8OnTheZombieThenTwoOfThreeChildrenHitItFor9() {
        Example w = world();
        w.cast("lead_balloon_template");
        w.tick(2);
        assertEquals(12f, hp(w.zombies.get(0)));
        assertEquals(3, bolts(w));
        w.tick(1);
        // Two children of 9 would take 18 from 12, so health bottoms out at 0. Two bolts are gone
        // and one is left.
        assertEquals(0f, hp(w.zombies.get(0)));
        assertEquals(1, bolts(w));
        assertEquals(20f, hp(w.zombies.get(1)));
    }

    @Test
    void zeroChildCountStillDropsOneChild() {
        Example w = world();
        save(w, "lead_balloon_template", "childCount", "0");
        w.cast("lead_balloon_template");
        w.tick(3);
        // 20 - 8 - 9 = 3, which is the burst plus one child.
        assertEquals(3f, hp(w.zombies.get(0)));
    }
}
