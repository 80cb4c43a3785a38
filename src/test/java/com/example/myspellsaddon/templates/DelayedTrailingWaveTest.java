/*
 * Tests delayed_trailing_wave_template. The cast leaves the caster's m_20189_ at 8.0 and takes 4
 * from the two zombies on the path. After a 20-tick wait a wider sweep takes 14 from all three
 * zombies. A downward look keeps the caster at m_20186_ 0 and stops it at 4.7 in front of a
 * two-block wall. A waveDelayTicks of 0 fires the sweep one tick after the cast.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class DelayedTrailingWaveTest extends SpellTestBase {
    static List<Float> hps(Example w) {
        return w.zombies.stream().map(SpellTestBase::hp).toList();
    }

    @Test
    void dashHitsThePathThenTheWaveSweepsItWider() {
        Example w = world();
        w.cast("delayed_trailing_wave_template");
        assertEquals(8.0, w.caster.m_20189_());
        assertEquals(List.of(16f, 16f, 20f), hps(w));
        // The values are unchanged after 19 ticks and change after the 20th, so the default delay
        // is exactly 20 ticks.
        w.tick(19);
        assertEquals(List.of(16f, 16f, 20f), hps(w));
        w.tick(1);
        assertEquals(List.of(2f, 2f, 6f), hps(w));
    }

    @Test
    void aDownwardLookDashesAlongTheGroundAndStopsShortOfAWall() {
        Example w = world();
        // Blocks.f_50069_ placed at (0, 0, 5) and (0, 1, 5) form the wall that ends the dash.
        for (int y = 0; y < 2; y++) w.level.m_7731_(new BlockPos(0, y, 5), Blocks.f_50069_.m_49966_(), 3);
        w.caster.m_146926_(45f);
        w.cast("delayed_trailing_wave_template");
        assertEquals(0.0, w.caster.m_20186_());
        // 4.7 against a wall starting at 5 leaves the caster 0.3 short of the block face.
        assertEquals(4.7, w.caster.m_20189_(), 1e-9);
    }

    @Test
    void zeroWaveDelayWaitsOneTick() {
        Example w = world();
        save(w, "delayed_trailing_wave_template", "waveDelayTicks", "0");
        w.cast("delayed_trailing_wave_template");
        assertEquals(List.of(16f, 16f, 20f), hps(w));
        w.tick(1);
        // A delay of 0 does not fire the sweep within the cast itself; the 14-point hits appear
        // only after one tick.
        assertEquals(List.of(2f, 2f, 6f), hps(w));
    }
}
