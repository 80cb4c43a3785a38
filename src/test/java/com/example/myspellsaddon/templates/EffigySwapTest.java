/*
 * Verifies effigy_swap_template. The caster and zombie 0 exchange their m_20189_ values of 0 and 3
 * while each keeps its own m_146908_. The zombie's m_20184_ reads m_82556_ 0 even though it was
 * set to (0, 0.5, 0). The zombie also gains MobEffects.f_19604_ at m_19557_ 60 and m_19564_ 0 with
 * no hp loss. With maxRange 2 nothing moves, and no particles or effects appear.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class EffigySwapTest extends SpellTestBase {
    @Test
    void swapsPlacesWithTheNearestZombieAndDisorientsIt() {
        Example w = world();
        Zombie z = w.zombies.get(0);
        // The two are given different m_146922_ values, 90 and 10, so the test can show that each
        // value stays with its own entity after the swap.
        z.m_146922_(90f);
        z.m_20334_(0, 0.5, 0);
        w.caster.m_146922_(10f);
        w.cast("effigy_swap_template");
        assertEquals(3.0, w.caster.m_20189_());
        assertEquals(0.0, z.m_20189_());
        assertEquals(10f, w.caster.m_146908_());
        assertEquals(90f, z.m_146908_());
        // The 0.5 set above must be cleared, so the swap resets the zombie's m_20184_ instead of
        // carrying it over.
        assertEquals(0.0, z.m_20184_().m_82556_());
        MobEffectInstance nausea = z.m_21124_(MobEffects.f_19604_);
        assertEquals(60, nausea.m_19557_());
        assertEquals(0, nausea.m_19564_());
        assertEquals(20f, hp(z));
    }

    @Test
    void noTargetInRangeDoesNothing() {
        Example w = world();
        save(w, "effigy_swap_template", "maxRange", "2");
        w.cast("effigy_swap_template");
        assertEquals(0.0, w.caster.m_20189_());
        assertTrue(w.zombies.get(0).m_21220_().isEmpty());
        assertTrue(w.level.particles().isEmpty());
    }
}
