/*
 * Exercises contagion_spread_template. The cast takes 4 from zombies 0 and 1, and the effect read
 * back from zombie 1 has m_19557_ 80 and m_19564_ 1. A later check passes the damage and effect to
 * zombie 2 exactly on tick 10. The second test saves an initialRange of 2, so no first target
 * qualifies.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class ContagionSpreadTest extends SpellTestBase {
    @Test
    void infectsTheNearestThenSpreadsEachCheckToNeighboursOnce() {
        Example w = world();
        List<Zombie> z = w.zombies;
        w.cast("contagion_spread_template");
        assertEquals(16f, hp(z.get(0)));
        assertEquals(16f, hp(z.get(1)));
        assertEquals(20f, hp(z.get(2)));
        MobEffectInstance poison = z.get(1).m_21124_(MobEffects.f_19614_);
        assertEquals(80, poison.m_19557_());
        assertEquals(1, poison.m_19564_());
        // After 9 ticks zombie 2 is still at 20 and after the tenth it is at 16, so the spread
        // check runs on a ten-tick step.
        w.tick(9);
        assertEquals(20f, hp(z.get(2)));
        w.tick(1);
        assertEquals(16f, hp(z.get(2)));
        assertEquals(80, z.get(2).m_21124_(MobEffects.f_19614_).m_19557_());
        // After 90 more ticks every zombie is still at 16 and the caster at 20, so each zombie is
        // infected only once and the caster never is.
        w.tick(90);
        for (Zombie e : z) assertEquals(16f, hp(e));
        assertEquals(20f, hp(w.caster));
    }

    @Test
    void nobodyWithinTheInitialRangeDoesNothing() {
        Example w = world();
        save(w, "contagion_spread_template", "initialRange", "2");
        w.cast("contagion_spread_template");
        w.tick(20);
        for (Zombie e : w.zombies) assertEquals(20f, hp(e));
        // No particles at all shows that nothing is spawned when no first target is found.
        assertEquals(0, w.level.particles().size());
    }
}
