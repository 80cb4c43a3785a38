/*
 * Casts the phase template and reads the amplifier and duration of f_19606_ and f_19596_ on the
 * caster through buffs. By default they come out at amplifiers 4 and 1 for 40 ticks. The cast
 * sends 24 particles, the first at height 1.0, and no zombie is affected. A zero duration and a
 * speed amplifier of -3 are raised to 1 and 0.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

class PhaseTest extends SpellTestBase {

    private static List<Integer> buffs(Example w) {
        MobEffectInstance res = w.caster.m_21124_(MobEffects.f_19606_);
        MobEffectInstance speed = w.caster.m_21124_(MobEffects.f_19596_);
        return List.of(res.m_19564_(), res.m_19557_(), speed.m_19564_(), speed.m_19557_());
    }

    @Test
    void casterGetsResistanceVAndSpeedIIForFortyTicks() {
        Example w = world();
        w.cast("phase_template");
        assertEquals(List.of(4, 40, 1, 40), buffs(w));
        assertEquals(1.0, w.level.particles().get(0).y());
        assertEquals(24, w.level.particles().stream().mapToInt(p -> p.count()).sum());
        w.zombies.forEach(z -> assertTrue(z.m_21220_().isEmpty()));
        w.tick(40);
        // Exactly 40 ticks clears both effects, matching the 40-tick duration read above.
        assertTrue(w.caster.m_21220_().isEmpty());
    }

    @Test
    void zeroDurationAndNegativeSpeedAreFloored() {
        Example w = world();
        save(w, "phase_template", "durationTicks", "0");
        save(w, "phase_template", "speedAmplifier", "-3");
        w.cast("phase_template");
        // Resistance keeps amplifier 4; only the saved settings are floored, to a 1-tick duration
        // and amplifier 0.
        assertEquals(List.of(4, 1, 0, 1), buffs(w));
    }
}
