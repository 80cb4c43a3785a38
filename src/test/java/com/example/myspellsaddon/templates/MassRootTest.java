/*
 * Casts the mass root template and reads the two effects it applies through fx. The two nearer
 * zombies get 60 ticks each of f_19597_ at amplifier 6 and f_19599_ at amplifier 1. The third
 * zombie and the caster get nothing, and nobody is hurt by default. A saved amplifier of -2 ends
 * up as 0, and a saved damage of 3 still lands.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class MassRootTest extends SpellTestBase {

    /**
     * Packs the values in a fixed order: slow amplifier, slow duration, fatigue amplifier, fatigue
     * duration. This lets one equality check cover both effects.
     */
    private static List<Integer> fx(Zombie z) {
        MobEffectInstance slow = z.m_21124_(MobEffects.f_19597_);
        MobEffectInstance fatigue = z.m_21124_(MobEffects.f_19599_);
        return List.of(slow.m_19564_(), slow.m_19557_(), fatigue.m_19564_(), fatigue.m_19557_());
    }

    @Test
    void rootsEverythingWithinSixWithoutDamage() {
        Example w = world();
        w.cast("mass_root_template");
        List<Zombie> z = w.zombies;
        assertEquals(List.of(6, 60, 1, 60), fx(z.get(0)));
        assertEquals(fx(z.get(0)), fx(z.get(1)));
        // The third zombie lies outside the area, so its effect list stays empty.
        assertTrue(z.get(2).m_21220_().isEmpty());
        assertEquals(List.of(20f, 20f, 20f), z.stream().map(SpellTestBase::hp).toList());
        assertTrue(w.caster.m_21220_().isEmpty());
    }

    @Test
    void negativeRootAmplifierIsRaisedToZeroAndDamageStillLands() {
        Example w = world();
        save(w, "mass_root_template", "rootAmplifier", "-2");
        save(w, "mass_root_template", "damage", "3");
        w.cast("mass_root_template");
        Zombie near = w.zombies.get(0);
        assertEquals(0, near.m_21124_(MobEffects.f_19597_).m_19564_());
        // The saved damage lands once on top of the root: 20 − 3 = 17.
        assertEquals(17f, hp(near));
    }
}
