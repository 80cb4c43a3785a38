/*
 * Casts the bind and break combo template on the nearest target: an immediate hit and bind effect,
 * followed by a delayed break whose damage depends on whether the bind landed. The timing is
 * checked tick by tick.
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

class BindAndBreakComboTest extends SpellTestBase {
    @Test
    void bindsTheNearestThenBreaksItThirtyTicksLater() {
        Example w = world();
        Zombie target = w.zombies.get(0);
        w.cast("bind_and_break_combo_template");
        // The first hit takes 1.5; the bind effect carries 60 with amplifier 3.
        assertEquals(18.5f, hp(target));
        MobEffectInstance bind = target.m_21124_(MobEffects.f_19597_);
        assertEquals(60, bind.m_19557_());
        assertEquals(3, bind.m_19564_());
        // Nothing more happens over 29 ticks; on tick 30 the break takes 16, leaving 2.5, and
        // zombie 1 is untouched.
        w.tick(29);
        assertEquals(18.5f, hp(target));
        w.tick(1);
        assertEquals(2.5f, hp(target));
        assertEquals(20f, hp(w.zombies.get(1)));
    }

    @Test
    void unknownBindEffectGivesTheWeakBreak() {
        Example w = world();
        Zombie target = w.zombies.get(0);
        save(w, "bind_and_break_combo_template", "bindEffect", "minecraft:no_such_effect");
        w.cast("bind_and_break_combo_template");
        assertTrue(target.m_21220_().isEmpty());
        w.tick(30);
        // With no bind applied, the break does only 4: 20 - 1.5 - 4 = 14.5.
        assertEquals(14.5f, hp(target));
    }
}
