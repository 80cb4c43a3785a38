/*
 * Casts the retreat strike template and checks both the strike around the caster's start and where
 * the caster lands. The first zombie loses 12 health and gets f_19597_ at amplifier 4 for 50
 * ticks. The second zombie is neither hurt nor affected, and the caster ends at (0, 0, -6).
 * Negative root settings are raised to a 1-tick duration and amplifier 0.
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

class RetreatStrikeTest extends SpellTestBase {

    @Test
    void strikesAroundTheStartThenLeapsSixBack() {
        Example w = world();
        Zombie z = w.zombies.get(0);
        w.cast("retreat_strike_template");
        assertEquals(8f, hp(z));
        MobEffectInstance root = z.m_21124_(MobEffects.f_19597_);
        assertEquals(50, root.m_19557_());
        assertEquals(4, root.m_19564_());
        assertEquals(20f, hp(w.zombies.get(1)));
        // An empty effect list shows the root reaches only the zombies struck.
        assertTrue(w.zombies.get(1).m_21220_().isEmpty());
        assertEquals("(0.00, 0.00, -6.00)", w.caster.m_20182_().toString());
    }

    @Test
    void negativeRootValuesAreRaised() {
        Example w = world();
        save(w, "retreat_strike_template", "rootDurationTicks", "-5");
        save(w, "retreat_strike_template", "rootAmplifier", "-2");
        w.cast("retreat_strike_template");
        MobEffectInstance root = w.zombies.get(0).m_21124_(MobEffects.f_19597_);
        assertEquals(1, root.m_19557_());
        assertEquals(0, root.m_19564_());
    }
}
