/*
 * Tests a ground patch. There are no f_50719_ blocks at the cast, 32 after 16 ticks and still 32
 * at tick 135, by which time the first two zombies have lost 5 and 4. One tick later 1681 f_50069_
 * blocks are counted. A blockVisual that names an item with no block still yields 32 f_50719_
 * blocks.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class HoneyedGroundTest extends SpellTestBase {
    @Test
    void honeyPatchHurtsZombiesOnItThenStoneIsBack() {
        Example w = world();
        w.cast("honeyed_ground_template");
        assertEquals(0, count(w, Blocks.f_50719_));
        w.tick(16);
        // The patch appears between the cast and tick 16, not at the cast itself.
        assertEquals(32, count(w, Blocks.f_50719_));
        w.tick(119);
        assertEquals(32, count(w, Blocks.f_50719_));
        assertEquals(15f, hp(w.zombies.get(0)));
        assertEquals(16f, hp(w.zombies.get(1)));
        assertEquals(20f, hp(w.zombies.get(2)));
        w.tick(1);
        // On tick 136 the patch is cleared and the f_50069_ count returns to 1681.
        assertEquals(1681, count(w, Blocks.f_50069_));
    }

    @Test
    void itemWithoutBlockFallsBackToHoney() {
        Example w = world();
        save(w, "honeyed_ground_template", "blockVisual", "minecraft:iron_nugget");
        w.cast("honeyed_ground_template");
        w.tick(16);
        assertEquals(32, count(w, Blocks.f_50719_));
    }
}
