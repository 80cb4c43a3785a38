/*
 * Checks fortress_ring_template with damagePerTick 1. The cast builds 72 props and deals 1 to
 * zombie 0. Zombie 0 then loses 11 over 59 ticks, nothing over the next 30 and 6 over the
 * following 31, while zombie 1 is untouched. All props are gone by tick 120.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class FortressRingTest extends SpellTestBase {
    static long props(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_()).count();
    }

    @Test
    void wallsHitAZombieOnTheirSideExceptWhileItIsTheOpenOne() {
        Example w = world();
        save(w, "fortress_ring_template", "damagePerTick", "1");
        Zombie z = w.zombies.get(0);
        w.cast("fortress_ring_template");
        assertEquals(19f, hp(z));
        // 72 props against 3 * 8 * 6 at the cap of 6 gives a default height of 3.
        assertEquals(72, props(w));
        w.tick(59);
        assertEquals(8f, hp(z));
        w.tick(30);
        // 30 ticks with no hp change are the span during which zombie 0's side is the open one.
        assertEquals(8f, hp(z));
        w.tick(31);
        assertEquals(2f, hp(z));
        assertEquals(20f, hp(w.zombies.get(1)));
        assertEquals(0, props(w));
    }

    @Test
    void wallHeightIsCappedAtSix() {
        Example w = world();
        save(w, "fortress_ring_template", "wallHeight", "10");
        w.cast("fortress_ring_template");
        // A saved height of 10 is capped at 6, giving 144 props.
        assertEquals(3 * 8 * 6, props(w));
    }
}
