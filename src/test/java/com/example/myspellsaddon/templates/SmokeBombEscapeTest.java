/*
 * Checks that smoke_bomb_escape_template puts two effects, f_19609_ and f_19596_, on the caster
 * only, read through m_21124_, and spawns particles. The second test saves out-of-range
 * effectDurationTicks and speedAmplifier values and expects them raised to their lower bounds.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

class SmokeBombEscapeTest extends SpellTestBase {

    @Test
    void casterTurnsInvisibleAndFastForAHundredTicks() {
        Example w = world();
        ServerPlayer c = w.caster;
        w.cast("smoke_bomb_escape_template");
        // Both effects read 100 from m_19557_. f_19609_ has m_19564_ 0 and f_19596_ has m_19564_
        // 1.
        assertEquals(100, c.m_21124_(MobEffects.f_19609_).m_19557_());
        assertEquals(0, c.m_21124_(MobEffects.f_19609_).m_19564_());
        assertEquals(100, c.m_21124_(MobEffects.f_19596_).m_19557_());
        assertEquals(1, c.m_21124_(MobEffects.f_19596_).m_19564_());
        // The first spawned particle sits at y 0.2.
        assertEquals(0.2, w.level.particles().get(0).y());
        // The nearest zombie gains no effects; only the caster is affected.
        assertTrue(w.zombies.get(0).m_21220_().isEmpty());
        w.tick(100);
        // After 100 ticks the caster's effect collection is empty, which matches the 100 read from
        // m_19557_.
        assertTrue(c.m_21220_().isEmpty());
    }

    @Test
    void nonPositiveDurationAndNegativeAmplifierAreRaised() {
        Example w = world();
        save(w, "smoke_bomb_escape_template", "effectDurationTicks", "0");
        save(w, "smoke_bomb_escape_template", "speedAmplifier", "-3");
        w.cast("smoke_bomb_escape_template");
        // effectDurationTicks 0 comes out as 1 and speedAmplifier -3 as 0, so both are raised to
        // their minimums.
        assertEquals(1, w.caster.m_21124_(MobEffects.f_19609_).m_19557_());
        assertEquals(0, w.caster.m_21124_(MobEffects.f_19596_).m_19564_());
    }
}
