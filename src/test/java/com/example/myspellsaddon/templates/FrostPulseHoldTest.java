/*
 * Tests a held frost pulse. Casting the _hold variant returns 20 and leaves the nearest zombie at
 * 10 with an f_19597_ effect, while a bad slowEffect id still lets the base spell deal its damage.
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

class FrostPulseHoldTest extends SpellTestBase {
    @Test
    void heldPulsesChillAndSlowZombiesWithinFour() {
        Example w = world();
        // At 0.5 per pulse, a loss of 10 health means 20 pulses, which matches the 20 that cast
        // returns.
        save(w, "frost_pulse_hold_template_hold", "damagePerPulse", "0.5");
        Zombie z = w.zombies.get(0);
        assertEquals(20, w.cast("frost_pulse_hold_template_hold"));
        assertEquals(10f, hp(z));
        MobEffectInstance slow = z.m_21124_(MobEffects.f_19597_);
        assertEquals(1, slow.m_19564_());
        // The expected remaining duration is written as 40 - 10, which is 30.
        assertEquals(40 - 10, slow.m_19557_());
        // The second listed zombie keeps 20 health, so the pulses never reach it.
        assertEquals(20f, hp(w.zombies.get(1)));
    }

    @Test
    void unknownSlowEffectStillDamages() {
        Example w = world();
        save(w, "frost_pulse_hold_template", "slowEffect", "minecraft:no_such_effect");
        w.cast("frost_pulse_hold_template");
        // The default damage leaves 18.5 health and m_21220_ is empty, so an unknown effect id
        // adds no effect but the damage still lands.
        assertEquals(18.5f, hp(w.zombies.get(0)));
        assertTrue(w.zombies.get(0).m_21220_().isEmpty());
    }
}
