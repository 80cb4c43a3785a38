/*
 * Casts the absorption burst template and checks that only the caster receives the two effects,
 * with the template's defaults, plus a particle burst. A second case saves an unknown secondary
 * effect and a negative absorption amplifier to show that the bad effect is skipped and the
 * amplifier is floored at 0.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

class AbsorptionBurstTest extends SpellTestBase {
    @Test
    void givesTheCasterAbsorptionAndResistance() {
        Example w = world();
        w.cast("absorption_burst_template");
        MobEffectInstance absorption = w.caster.m_21124_(MobEffects.f_19617_);
        MobEffectInstance resistance = w.caster.m_21124_(MobEffects.f_19606_);
        // Default values read back as 200 with amplifier 1 for absorption and 100 with amplifier 0
        // for the second effect.
        assertEquals(200, absorption.m_19557_());
        assertEquals(1, absorption.m_19564_());
        assertEquals(100, resistance.m_19557_());
        assertEquals(0, resistance.m_19564_());
        // The burst is two particle entries whose counts together make 24.
        assertEquals(24, w.level.particles().get(0).count() + w.level.particles().get(1).count());
        // Only the caster is affected; a zombie 3 blocks away gets nothing.
        assertNull(w.zombies.get(0).m_21124_(MobEffects.f_19617_));
    }

    @Test
    void unknownSecondaryEffectIsSkippedAndNegativeAmplifierFloored() {
        Example w = world();
        save(w, "absorption_burst_template", "secondaryEffect", "minecraft:no_such_effect");
        save(w, "absorption_burst_template", "absorptionAmplifier", "-3");
        w.cast("absorption_burst_template");
        // An absorptionAmplifier of -3 comes back as 0, and the unknown secondary effect is never
        // applied.
        assertEquals(0, w.caster.m_21124_(MobEffects.f_19617_).m_19564_());
        assertNull(w.caster.m_21124_(MobEffects.f_19606_));
    }
}
