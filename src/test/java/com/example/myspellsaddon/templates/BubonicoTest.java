/*
 * Casts the bubonico template: its needle volley hits the first zombie and poisons it, and the
 * optional alt fire lobs an orb whose landing zone pulses damage and a stronger poison.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.*;

import example.Example;

import com.example.myspellsaddon.SpellTestBase;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

class BubonicoTest extends SpellTestBase {
    @Test
    void sixNeedlesHitAndPoisonTheFirstZombie() {
        Example w = world();
        w.cast("bubonico_template");
        w.tick(12);
        // Six needles at 2.5 each take 15 from zombie 0, poison it at amplifier 0 and never reach
        // zombie 1.
        assertEquals(20f - 6 * 2.5f, hp(w.zombies.get(0)));
        assertEquals(0, w.zombies.get(0).m_21124_(MobEffects.f_19614_).m_19564_());
        assertEquals(20f, hp(w.zombies.get(1)));
    }

    @Test
    void flatOrbLandsShortOfTheLastZombieAndItsMiddleZonePulsesSevenTimes() {
        Example w = world();
        // Zombies 0 and 1 move to x 10 so that only zombie 2 remains ahead of the orb.
        w.zombies.get(0).m_6034_(10, 0, 3);
        w.zombies.get(1).m_6034_(10, 0, 6);
        save(w, "bubonico_template", "altFireEnabled", "true");
        save(w, "bubonico_template", "orbArcAngleDegrees", "0");
        save(w, "bubonico_template", "zoneDamagePerPulse", "2");
        w.cast("bubonico_template");
        w.tick(110);
        // With a flat arc the orb lands short of zombie 2, whose middle zone hits it 7 times at 2
        // each and poisons it at amplifier 1.
        assertEquals(20f - 7 * 2f, hp(w.zombies.get(2)));
        MobEffectInstance poison = w.zombies.get(2).m_21124_(MobEffects.f_19614_);
        assertEquals(1, poison.m_19564_());
        assertEquals(20f, hp(w.zombies.get(0)));
    }
}
