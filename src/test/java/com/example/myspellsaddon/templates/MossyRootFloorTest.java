/*
 * Casts the mossy root floor template, which lays f_152544_ blocks and applies f_19597_ to zombies
 * on them. The effect starts at amplifier 0 for 40 ticks. By tick 155 it has reached amplifier 3
 * and health has fallen to 12 and 13, while the third zombie stays at 20. At tick 156 the floor
 * again counts 1681 f_50069_ blocks.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

class MossyRootFloorTest extends SpellTestBase {
    /**
     * Returns only the amplifier of zombie i's f_19597_ effect; the test checks durations inline.
     */
    static int slowness(Example w, int i) {
        return w.zombies.get(i).m_21124_(MobEffects.f_19597_).m_19564_();
    }

    @Test
    void mossPatchRootsAndHurtsZombiesOnItThenStoneIsBack() {
        Example w = world();
        w.cast("mossy_root_floor_template");
        assertEquals(0, slowness(w, 0));
        assertEquals(40, w.zombies.get(0).m_21124_(MobEffects.f_19597_).m_19557_());
        w.tick(155);
        assertEquals(32, count(w, Blocks.f_152544_));
        assertEquals(12f, hp(w.zombies.get(0)));
        assertEquals(13f, hp(w.zombies.get(1)));
        assertEquals(20f, hp(w.zombies.get(2)));
        // The amplifier rose from 0 at the cast to 3 here, so it keeps climbing while the patch
        // lasts.
        assertEquals(3, slowness(w, 0));
        assertEquals(3, slowness(w, 1));
        w.tick(1);
        assertEquals(1681, count(w, Blocks.f_50069_));
    }

    @Test
    void maxAmplifierOf9IsClampedTo5() {
        Example w = world();
        save(w, "mossy_root_floor_template", "maxAmplifier", "9");
        w.cast("mossy_root_floor_template");
        w.tick(100);
        // By tick 100 the amplifier has climbed to the clamp, 5, even though 9 was saved.
        assertEquals(5, slowness(w, 0));
    }
}
