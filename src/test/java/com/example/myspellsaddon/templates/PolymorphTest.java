/*
 * Casts the polymorph template and reads the first zombie's m_21233_, its health, and two
 * attributes through ratio. For 200 ticks m_21233_ and health sit at 12, and the ratios at 0.7 and
 * 0.5. On tick 200 m_21233_ is 20 again and both ratios are 1.0, yet health stays at 12. With a
 * range of 2, no zombie changes and no particles are sent.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class PolymorphTest extends SpellTestBase {

    /**
     * Divides m_22135_ by m_22115_, so 1.0 means the two agree, and 0.7 or 0.5 is the fraction
     * left while shrunk.
     */
    private static double ratio(AttributeInstance a) {
        return a.m_22135_() / a.m_22115_();
    }

    @Test
    void nearestZombieShrinksForTwoHundredTicksAndKeepsTheLostHealth() {
        Example w = world();
        w.cast("polymorph_template");
        Zombie z = w.zombies.get(0);
        assertEquals(12f, z.m_21233_(), 1e-5);
        assertEquals(12f, hp(z), 1e-5);
        assertEquals(0.7, ratio(z.m_21051_(Attributes.f_22279_)), 1e-6);
        assertEquals(0.5, ratio(z.m_21051_(Attributes.f_22281_)), 1e-6);
        assertEquals(List.of(20f, 20f), List.of(w.zombies.get(1).m_21233_(), w.zombies.get(2).m_21233_()));
        w.tick(199);
        // Tick 199 still shows the shrunk value, so the form ends on tick 200 exactly.
        assertEquals(12f, z.m_21233_(), 1e-5);
        w.tick(1);
        assertEquals(20f, z.m_21233_());
        assertEquals(12f, hp(z), 1e-5);
        assertEquals(1.0, ratio(z.m_21051_(Attributes.f_22279_)));
        assertEquals(1.0, ratio(z.m_21051_(Attributes.f_22281_)));
    }

    @Test
    void nobodyWithinRangeChangesNothing() {
        Example w = world();
        save(w, "polymorph_template", "maxRange", "2");
        w.cast("polymorph_template");
        assertEquals(List.of(20f, 20f, 20f), w.zombies.stream().map(Zombie::m_21233_).toList());
        assertTrue(w.level.particles().isEmpty());
    }
}
