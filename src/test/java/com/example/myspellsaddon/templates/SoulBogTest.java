/*
 * Checks that soul_bog_template turns floor blocks into f_50135_ for its duration and damages the
 * zombies standing on the patch. One tick after the effect ends, all 1681 f_50069_ blocks are
 * back. The second test saves a wider radius and expects the patch size capped.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class SoulBogTest extends SpellTestBase {
    @Test
    void soulSandPatchHurtsZombiesOnItThenStoneIsBack() {
        Example w = world();
        w.cast("soul_bog_template");
        w.tick(135);
        assertEquals(32, count(w, Blocks.f_50135_));
        // At tick 135 zombie 0 has lost 12 and zombie 1 has lost 10. Zombie 2, off the patch,
        // keeps 20. Tick 136 restores the floor.
        assertEquals(8f, hp(w.zombies.get(0)));
        assertEquals(10f, hp(w.zombies.get(1)));
        assertEquals(20f, hp(w.zombies.get(2)));
        w.tick(1);
        assertEquals(1681, count(w, Blocks.f_50069_));
    }

    @Test
    void wideRadiusIsCappedAt60Blocks() {
        Example w = world();
        // radius 6 is saved, yet by tick 16 the count is expected to stop at 60 soul sand blocks.
        save(w, "soul_bog_template", "radius", "6");
        w.cast("soul_bog_template");
        w.tick(16);
        assertEquals(60, count(w, Blocks.f_50135_));
    }
}
