/*
 * Casts the molten floor template and counts f_50450_ blocks. These start as a 4-block patch,
 * including (-1, -1, 2), and spread to 52. Zombies standing on the patch burn to 8 and 10 health
 * while the third stays at 20. The floor reads 1681 f_50069_ blocks again exactly one tick after
 * the last check.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class MoltenFloorTest extends SpellTestBase {
    @Test
    void magmaPatchBurnsZombiesOnItThenStoneIsBack() {
        Example w = world();
        w.cast("molten_floor_template");
        assertEquals(4, count(w, Blocks.f_50450_));
        assertEquals(Blocks.f_50450_, w.level.m_8055_(new BlockPos(-1, -1, 2)).m_60734_());
        w.tick(115);
        assertEquals(52, count(w, Blocks.f_50450_));
        assertEquals(8f, hp(w.zombies.get(0)));
        assertEquals(10f, hp(w.zombies.get(1)));
        assertEquals(20f, hp(w.zombies.get(2)));
        w.tick(1);
        assertEquals(1681, count(w, Blocks.f_50069_));
    }

    @Test
    void holdOf500IsClampedTo200() {
        Example w = world();
        save(w, "molten_floor_template", "durationTicks", "500");
        w.cast("molten_floor_template");
        // A saved 500 behaves like 200: the patch still stands at tick 215 and reverts at 216.
        // That is 100 ticks later than the default run, which reverts at 116.
        w.tick(215);
        assertEquals(52, count(w, Blocks.f_50450_));
        w.tick(1);
        assertEquals(1681, count(w, Blocks.f_50069_));
    }
}
