/*
 * Checks the unstoppable charge template. It follows the caster's m_20189_ value, the f_22278_
 * attribute on the caster and the health and effects of the zombies crossed, tick by tick. A
 * second case saves an unknown fearEffect id and a 5-tick duration.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

class UnstoppableChargeTest extends SpellTestBase {
    private static final String SPELL = "unstoppable_charge_template";

    /**
     * Reads the caster's f_22278_ attribute value through m_22135_. The charge holds it at 1.0 and
     * then returns it to 0.0.
     */
    private static double kbResist(Example w) {
        return w.caster.m_21051_(Attributes.f_22278_).m_22135_();
    }

    @Test
    void chargesEightBlocksBurningAndBlindingWhomItCrosses() {
        Example w = world();
        var first = w.zombies.get(0);
        w.cast(SPELL);
        // The cast itself moves the caster 0.8; nine more ticks at the same pace make ten steps of
        // 0.8, reaching 8.0.
        assertEquals(0.8, w.caster.m_20189_(), 1e-6);
        assertEquals(1.0, kbResist(w));
        w.tick(1);
        assertEquals(8f, hp(first));
        assertEquals(40, first.m_21124_(MobEffects.f_19613_).m_19557_());
        assertEquals(20, first.m_21124_(MobEffects.f_19610_).m_19557_());
        w.tick(9);
        assertEquals(8.0, w.caster.m_20189_(), 1e-6);
        // first stays at 8 long after its hit, so each zombie crossed takes damage once;
        // zombies.get(2) at 20 was never crossed.
        assertEquals(8f, hp(first));
        assertEquals(8f, hp(w.zombies.get(1)));
        assertEquals(20f, hp(w.zombies.get(2)));
        w.tick(1);
        // The attribute is still 1.0 one tick after the charge reaches 8.0 and falls to 0.0 on the
        // next tick.
        assertEquals(1.0, kbResist(w));
        w.tick(1);
        assertEquals(0.0, kbResist(w));
        assertEquals(8.0, w.caster.m_20189_(), 1e-6);
    }

    @Test
    void unknownFearEffectStillBlinds() {
        Example w = world();
        // With an unknown fearEffect id, no f_19613_ effect is applied, but the f_19610_ effect
        // still lands with the saved 5 ticks.
        save(w, SPELL, "fearEffect", "minecraft:no_such_effect");
        save(w, SPELL, "fearDurationTicks", "5");
        w.cast(SPELL);
        w.tick(1);
        var first = w.zombies.get(0);
        assertFalse(first.m_21023_(MobEffects.f_19613_));
        assertEquals(5, first.m_21124_(MobEffects.f_19610_).m_19557_());
    }
}
