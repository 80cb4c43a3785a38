/*
 * Casts the blink strike template, which moves the caster behind its nearest target based on where
 * that target faces and then strikes it. Without a target in range it blinks straight forward.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class BlinkStrikeTest extends SpellTestBase {
    @Test
    void landsBehindTheNearestByItsFacingAndBackstabs() {
        Example w = world();
        Zombie target = w.zombies.get(0);
        // After m_146922_(-90f) on the target at (0, 0, 3), "behind" it lies toward -x, so the
        // caster lands at (-1.5, 0, 3).
        target.m_146922_(-90f);
        w.cast("blink_strike_template");
        assertEquals(-1.5, w.caster.m_20185_(), 1e-6);
        assertEquals(0.0, w.caster.m_20186_(), 1e-6);
        assertEquals(3.0, w.caster.m_20189_(), 1e-6);
        // The backstab takes 16 from the target only, and 4 particle entries are sent.
        assertEquals(4f, hp(target));
        assertEquals(20f, hp(w.zombies.get(1)));
        assertEquals(4, w.level.particles().size());
    }

    @Test
    void noTargetInRangeBlinksForwardWithoutDamage() {
        Example w = world();
        // With a range of 0.5 no zombie qualifies, so the caster moves 6 blocks along +z and no
        // one is hurt.
        save(w, "blink_strike_template", "range", "0.5");
        w.cast("blink_strike_template");
        assertEquals(0.0, w.caster.m_20185_(), 1e-6);
        assertEquals(6.0, w.caster.m_20189_(), 1e-6);
        for (Zombie z : w.zombies) assertEquals(20f, hp(z));
    }
}
