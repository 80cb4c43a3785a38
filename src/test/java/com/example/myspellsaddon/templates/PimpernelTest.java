/*
 * Casts the pimpernel template with a row of three extra zombies at height 1 and tracks health
 * tick by tick. The slug takes the first zombie from 20 to 8 on the first tick. A pellet then hits
 * the first and second row zombies for 6 each, while the third stays at 20. A main range of zero
 * leaves the first zombie unhurt.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import java.util.List;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class PimpernelTest extends SpellTestBase {
    @Test
    void slugHits12ThenAPelletSplashesTwoDistinctZombiesFor6() {
        Example w = world();
        List<Zombie> row = List.of(zombie(w, 3, 1, 3), zombie(w, 6, 1, 3), zombie(w, 9, 1, 3));
        row.forEach(z -> z.m_20242_(true));
        w.cast("pimpernel_template");
        w.tick(1);
        assertEquals(8f, hp(w.zombies.get(0)));
        w.tick(6);
        assertEquals(14f, hp(row.get(0)));
        w.tick(8);
        // Eight ticks later the first row zombie is still at 14, so a zombie is not hit twice.
        assertEquals(14f, hp(row.get(0)));
        assertEquals(14f, hp(row.get(1)));
        assertEquals(20f, hp(row.get(2)));
    }

    @Test
    void zeroRangeDiscardsTheSlugAtOnce() {
        Example w = world();
        save(w, "pimpernel_template", "mainRange", "0");
        w.cast("pimpernel_template");
        w.tick(10);
        assertEquals(20f, hp(w.zombies.get(0)));
    }
}
