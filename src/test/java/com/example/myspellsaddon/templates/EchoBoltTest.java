/*
 * Checks echo_bolt_template. The cast takes zombie 0 from 20 to 10, and the first echo lands on
 * tick 12 for 7 more. By tick 24 the zombie is no longer m_6084_, and after 48 ticks there are 10
 * particle entries while zombie 1 is untouched. A negative echoCount leaves only the first
 * 10-point blast.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class EchoBoltTest extends SpellTestBase {
    @Test
    void blastAndFadingEchoesHitTheAimedZombie() {
        Example w = world();
        Zombie z = w.zombies.get(0);
        w.cast("echo_bolt_template");
        assertEquals(10f, hp(z));
        // Hp is 10 after 11 ticks and 3 after the twelfth, so the first echo follows the cast by
        // 12 ticks and deals 7 rather than the full 10.
        w.tick(11);
        assertEquals(10f, hp(z));
        w.tick(1);
        assertEquals(3f, hp(z));
        w.tick(12);
        assertFalse(z.m_6084_());
        w.tick(24);
        assertEquals(10, w.level.particles().size());
        assertEquals(20f, hp(w.zombies.get(1)));
    }

    @Test
    void negativeEchoCountGivesOnlyTheFirstBlast() {
        Example w = world();
        save(w, "echo_bolt_template", "echoCount", "-2");
        w.cast("echo_bolt_template");
        w.tick(60);
        assertEquals(10f, hp(w.zombies.get(0)));
    }
}
