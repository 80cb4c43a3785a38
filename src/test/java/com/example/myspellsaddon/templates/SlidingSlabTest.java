/*
 * Follows the sliding_slab_template slab as a list of live falling-block entities. The Z of the
 * first element gives the slab's position, and zombie health records the crush at each end of a
 * pass. The tests cover the default two back-and-forth passes, a wider slab through slabWidthHalf,
 * and the cap on passes.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;

import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class SlidingSlabTest extends SpellTestBase {
    private static final String SPELL = "sliding_slab_template";

    /**
     * Returns live falling blocks in level order. The tests read element 0's Z each time, so they
     * depend on that order staying the same between ticks.
     */
    private static List<FallingBlockEntity> slab(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_())
                .map(e -> (FallingBlockEntity) e).toList();
    }

    @Test
    void slidesEightForwardAndBackTwiceCrushingAtEachEnd() {
        Example w = world();
        Zombie z = w.zombies.get(2);
        save(w, SPELL, "crushDamage", "4");
        w.cast(SPELL);
        assertEquals(6, slab(w).size());
        // Z moves from 3 to 11 in 10 ticks, which is 8 blocks forward, and returns to 3 by tick
        // 28. Each arrival crushes for crushDamage 4, so z goes 20, then 16, then 12.
        assertEquals(3.0, slab(w).get(0).m_20189_());
        w.tick(9);
        assertEquals(20f, hp(z));
        w.tick(1);
        assertEquals(11.0, slab(w).get(0).m_20189_());
        assertEquals(16f, hp(z));
        w.tick(18);
        assertEquals(3.0, slab(w).get(0).m_20189_());
        assertEquals(12f, hp(z));
        // By tick 64 every zombie is at 4, which is four crushes of 4 from 20. The six slab blocks
        // remain until tick 71 and are gone at tick 72.
        w.tick(36);
        for (Zombie each : w.zombies) assertEquals(4f, hp(each));
        w.tick(7);
        assertEquals(6, slab(w).size());
        w.tick(1);
        assertEquals(0, slab(w).size());
    }

    @Test
    void aWideSlabCrushesAllOfTheRectangleItSwept() {
        Example w = world();
        Zombie corner = zombie(w, -3, 0, 4);
        save(w, SPELL, "slabWidthHalf", "3");
        w.cast(SPELL);
        w.tick(10);
        // With the default crush damage, the first arrival takes every zombie from 20 to 11. This
        // includes the corner zombie at x -3, z 4, because a half-width of 3 widens the swept
        // rectangle.
        assertEquals(11f, hp(corner));
        for (Zombie each : w.zombies) assertEquals(11f, hp(each));
    }

    @Test
    void passesAreCappedAtThree() {
        Example w = world();
        save(w, SPELL, "crushDamage", "3");
        save(w, SPELL, "passes", "9");
        w.cast(SPELL);
        w.tick(150);
        // passes 9 behaves like 3: three passes give six crushes of 3, which is 18, leaving 2.
        assertEquals(2f, hp(w.zombies.get(0)));
    }
}
