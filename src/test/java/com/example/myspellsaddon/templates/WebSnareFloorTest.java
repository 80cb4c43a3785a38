/*
 * Checks the web snare floor template. The test lays a floor under the area and runs the cast long
 * enough to count the f_50033_ blocks and read zombie height and health. It then confirms the
 * original blocks return one tick later. A second case sets tickIntervalTicks to 0.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class WebSnareFloorTest extends SpellTestBase {
    @Test
    void cobwebPatchHurtsZombiesInItThenStoneIsBack() {
        Example w = world();
        // Places an 11 by 11 floor of f_50069_ at y = -2, which is 121 blocks on top of the
        // world's own.
        for (int x = -5; x <= 5; x++) {
            for (int z = -2; z <= 8; z++) w.level.m_7731_(new BlockPos(x, -2, z), Blocks.f_50069_.m_49966_(), 3);
        }
        w.cast("web_snare_floor_template");
        w.tick(135);
        // At tick 135 there are 32 f_50033_ blocks, and the first zombie's m_20186_ is -1.0.
        assertEquals(32, count(w, Blocks.f_50033_));
        assertEquals(-1.0, w.zombies.get(0).m_20186_());
        assertEquals(14f, hp(w.zombies.get(0)));
        assertEquals(15f, hp(w.zombies.get(1)));
        assertEquals(20f, hp(w.zombies.get(2)));
        w.tick(1);
        // One tick later the patch is gone. The count is 1681 plus the 121 blocks the test laid.
        assertEquals(1681 + 121, count(w, Blocks.f_50069_));
    }

    @Test
    void zeroPulseIntervalPulsesEveryTick() {
        Example w = world();
        // tickIntervalTicks 0 pulses every tick, so within 20 ticks zombies.get(1) reaches the 15
        // that the default takes 135 ticks to reach.
        save(w, "web_snare_floor_template", "tickIntervalTicks", "0");
        w.cast("web_snare_floor_template");
        w.tick(20);
        assertEquals(15f, hp(w.zombies.get(1)));
    }
}
