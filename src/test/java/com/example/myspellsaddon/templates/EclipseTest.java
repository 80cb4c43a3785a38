/*
 * Tests eclipse_template. Zombies 0 and 1 get MobEffects.f_19610_ and f_216964_, each with
 * m_19557_ 120 and m_19564_ 0, and lose no hp. Zombie 2 and the caster keep an empty m_21220_. An
 * effectDurationTicks of 0 is raised so that the effect reads m_19557_ 1.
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

class EclipseTest extends SpellTestBase {
    @Test
    void blindsAndDarkensWithinFiveOfTheAimedZombie() {
        Example w = world();
        w.cast("eclipse_template");
        for (Zombie z : w.zombies.subList(0, 2)) {
            MobEffectInstance blind = z.m_21124_(MobEffects.f_19610_);
            MobEffectInstance dark = z.m_21124_(MobEffects.f_216964_);
            assertEquals(120, blind.m_19557_());
            assertEquals(0, blind.m_19564_());
            assertEquals(120, dark.m_19557_());
            assertEquals(0, dark.m_19564_());
            assertEquals(20f, hp(z));
        }
        // Zombie 2 is farther off and must stay free of both effects; the caster check shows the
        // spell never affects the one casting it.
        assertTrue(w.zombies.get(2).m_21220_().isEmpty());
        assertTrue(w.caster.m_21220_().isEmpty());
    }

    @Test
    void zeroDurationIsRaisedToOneTick() {
        Example w = world();
        save(w, "eclipse_template", "effectDurationTicks", "0");
        w.cast("eclipse_template");
        // A duration of 0 is clamped up to 1 instead of skipping the effect.
        assertEquals(1, w.zombies.get(0).m_21124_(MobEffects.f_19610_).m_19557_());
    }
}
