/*
 * Casts the chain heal template on a line of wounded entities to check the heal on the caster,
 * four jumps whose heal shrinks each time, and that a negative jumpCount limits healing to the
 * caster.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class ChainHealTest extends SpellTestBase {
    /**
     * The chain holds the caster, the three fixture zombies and two more at z 17 and 24, all set
     * to 1 health in this order.
     */
    private static List<LivingEntity> woundedChain(Example w) {
        List<LivingEntity> chain = new ArrayList<>(List.of(w.caster));
        chain.addAll(w.zombies);
        chain.add(zombie(w, 0, 0, 17));
        chain.add(zombie(w, 0, 0, 24));
        for (LivingEntity e : chain) e.m_21153_(1f);
        return chain;
    }

    @Test
    void healsTheCasterThenFourJumpsWithFalloff() {
        Example w = world();
        List<LivingEntity> chain = woundedChain(w);
        w.cast("chain_heal_template");
        // The caster gains 10, then each jump heals 0.75 of the last: 7.5, 5.625, 4.21875,
        // 3.1640625; the sixth entity is past the four jumps and stays at 1.
        float[] expected = {11f, 8.5f, 6.625f, 5.21875f, 4.1640625f, 1f};
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], hp(chain.get(i)), 1e-5);
    }

    @Test
    void aNegativeJumpCountHealsOnlyTheCaster() {
        Example w = world();
        List<LivingEntity> chain = woundedChain(w);
        // A jumpCount of -2 behaves like 0: only the caster's heal happens.
        save(w, "chain_heal_template", "jumpCount", "-2");
        w.cast("chain_heal_template");
        assertEquals(11f, hp(w.caster));
        for (LivingEntity e : chain.subList(1, chain.size())) assertEquals(1f, hp(e));
    }
}
