/*
 * Casts tremor_ring_channel_template and follows three waves 20 ticks apart. It counts the live
 * falling-block props and reads zombie 0's health, vertical velocity, the f_19864_ flag, the
 * f_19789_ field and its effects. The second test saves a non-positive knockUpStrength and expects
 * damage with no knock-up.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.FallingBlockEntity;
import org.junit.jupiter.api.Test;

class TremorRingChannelTest extends SpellTestBase {
    private static final String SPELL = "tremor_ring_channel_template";

    /**
     * Counts FallingBlockEntity instances whose m_213877_ check is false.
     */
    private static long props(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_()).count();
    }

    @Test
    void wavesOfHeightOneTwoThreeHitTheDiscHarder() {
        Example w = world();
        var near = w.zombies.get(0);
        // f_19789_ is preset to 3 so that the cast's reset to 0 can be seen.
        near.f_19789_ = 3f;
        w.cast(SPELL);
        // Wave 1 raises 16 props. The count grows 16, 32, 48 at ticks 0, 20 and 40.
        assertEquals(16, props(w));
        assertEquals(16f, hp(near));
        // The knock-up sets Y velocity to 0.25 and f_19864_ to true. f_19597_ gets 40 and
        // amplifier 1, and f_19599_ gets 60.
        assertEquals(0.25, near.m_20184_().f_82480_, 1e-6);
        assertTrue(near.f_19864_);
        assertEquals(0f, near.f_19789_);
        assertEquals(40, near.m_21124_(MobEffects.f_19597_).m_19557_());
        assertEquals(1, near.m_21124_(MobEffects.f_19597_).m_19564_());
        assertEquals(60, near.m_21124_(MobEffects.f_19599_).m_19557_());
        w.tick(20);
        assertEquals(32, props(w));
        // Zombie 0 loses 4 on wave 1 and 8 on wave 2 (20, then 16, then 8), and fails m_6084_
        // after wave 3. Zombie 1 is at 8 by tick 40, and later ticks add nothing.
        assertEquals(8f, hp(near));
        w.tick(20);
        assertEquals(48, props(w));
        assertFalse(near.m_6084_());
        assertEquals(8f, hp(w.zombies.get(1)));
        w.tick(60);
        assertEquals(8f, hp(w.zombies.get(1)));
        assertEquals(20f, hp(w.zombies.get(2)));
        // By tick 100 every prop is gone, and zombie 2 was never hit.
        assertEquals(0, props(w));
    }

    @Test
    void noKnockUpWhenStrengthIsNotPositive() {
        Example w = world();
        // knockUpStrength -1 skips the knock-up. The damage of 4 still lands, but Y velocity stays
        // 0 and f_19864_ stays false.
        save(w, SPELL, "knockUpStrength", "-1");
        w.cast(SPELL);
        var near = w.zombies.get(0);
        assertEquals(16f, hp(near));
        assertEquals(0.0, near.m_20184_().f_82480_);
        assertFalse(near.f_19864_);
    }
}
