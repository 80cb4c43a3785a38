/*
 * Tests fault_line_template. The cast spawns 2 FallingBlockEntity props, and a zombie added at (0,
 * 0, 2.5) loses 5 on tick 3 and never again. Zombie 0 is untouched, and all props are gone after
 * 43 ticks. A length of 50 is capped, giving 40 particle entries at two per segment, and a zombie
 * at 20.5 is still hit once.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class FaultLineTest extends SpellTestBase {
    static long props(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_()).count();
    }

    @Test
    void crackRacesForwardAndBurstsUnderAZombieOnASegment() {
        Example w = world();
        Zombie z = zombie(w, 0, 0, 2.5);
        w.cast("fault_line_template");
        assertEquals(2, props(w));
        w.tick(2);
        // Hp is 20 after two ticks and 15 after the third, which pins when the crack reaches 2.5.
        assertEquals(20f, hp(z));
        w.tick(1);
        assertEquals(15f, hp(z));
        w.tick(40);
        assertEquals(15f, hp(z));
        assertEquals(20f, hp(w.zombies.get(0)));
        assertEquals(0, props(w));
    }

    @Test
    void lengthIsCappedAtTwentySegments() {
        Example w = world();
        save(w, "fault_line_template", "length", "50");
        Zombie z = zombie(w, 0, 0, 20.5);
        w.cast("fault_line_template");
        w.tick(80);
        assertEquals(15f, hp(z));
        // 2 * 20 entries means 20 segments, even though the saved length was 50.
        assertEquals(2 * 20, w.level.particles().size());
    }
}
