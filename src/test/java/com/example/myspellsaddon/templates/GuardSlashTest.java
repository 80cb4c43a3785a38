/*
 * Tests a slash that gives the caster f_19606_ for 20 ticks at amplifier 1 and takes 10 from
 * zombies in a cone. Zombies added at (-2, 0, 2) and (3, 0, 0) show one inside the cone and one
 * outside. A zero duration and a negative amplifier are raised to 1 and 0.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

class GuardSlashTest extends SpellTestBase {
    private static final String SPELL = "guard_slash_template";

    @Test
    void guardsCasterAndSlashesTheCone() {
        Example w = world();
        var inCone = zombie(w, -2, 0, 2);
        var beside = zombie(w, 3, 0, 0);
        w.cast(SPELL);
        assertEquals(10f, hp(w.zombies.get(0)));
        assertEquals(10f, hp(inCone));
        // The zombie at (3, 0, 0) and the second listed zombie both keep 20 health, so both lie
        // outside the cone.
        assertEquals(20f, hp(beside));
        assertEquals(20f, hp(w.zombies.get(1)));
        MobEffectInstance guard = w.caster.m_21124_(MobEffects.f_19606_);
        assertEquals(20, guard.m_19557_());
        assertEquals(1, guard.m_19564_());
    }

    @Test
    void badGuardValuesAreClamped() {
        Example w = world();
        // Two bad values go into one cast: a duration of 0 must come back as 1 and an amplifier of
        // -3 as 0.
        save(w, SPELL, "guardDurationTicks", "0");
        save(w, SPELL, "guardAmplifier", "-3");
        w.cast(SPELL);
        MobEffectInstance guard = w.caster.m_21124_(MobEffects.f_19606_);
        assertEquals(1, guard.m_19557_());
        assertEquals(0, guard.m_19564_());
    }
}
