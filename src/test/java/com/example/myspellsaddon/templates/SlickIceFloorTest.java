/*
 * Casts slick_ice_floor_template on the test floor and counts Blocks.f_50568_ as the patch grows.
 * It checks that zombies standing on the patch lose health, and that one tick after the effect
 * ends the floor is back to 1681 f_50069_ blocks. The second test saves growSteps as 0 to check
 * that the whole patch appears in a single step.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class SlickIceFloorTest extends SpellTestBase {
    @Test
    void icePatchChillsZombiesOnItThenStoneIsBack() {
        Example w = world();
        w.cast("slick_ice_floor_template");
        // The patch starts at 4 blocks and reaches 52 by tick 115. The block at (-1, -1, 2) is
        // already part of the first step.
        assertEquals(4, count(w, Blocks.f_50568_));
        assertEquals(Blocks.f_50568_, w.level.m_8055_(new BlockPos(-1, -1, 2)).m_60734_());
        w.tick(115);
        assertEquals(52, count(w, Blocks.f_50568_));
        assertEquals(14f, hp(w.zombies.get(0)));
        assertEquals(15.5f, hp(w.zombies.get(1)));
        assertEquals(20f, hp(w.zombies.get(2)));
        // At tick 116 all 1681 floor blocks are restored.
        w.tick(1);
        assertEquals(1681, count(w, Blocks.f_50069_));
    }

    @Test
    void zeroGrowStepsIsOneStepWithTheWholePatch() {
        Example w = world();
        save(w, "slick_ice_floor_template", "growSteps", "0");
        w.cast("slick_ice_floor_template");
        assertEquals(52, count(w, Blocks.f_50568_));
        w.tick(99);
        // With the full patch present from the cast, zombie 1 reaches 14 by tick 99, against 15.5
        // at tick 115 in the growing case. The floor is restored at tick 100 here instead of 116.
        assertEquals(14f, hp(w.zombies.get(1)));
        w.tick(1);
        assertEquals(1681, count(w, Blocks.f_50069_));
    }
}
