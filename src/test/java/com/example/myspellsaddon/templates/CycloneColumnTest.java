/*
 * Tests cyclone_column_template, which spawns FallingBlockEntity debris counted by props and
 * damages zombie 1 from the cast on. Zombie 1 loses 3 at cast with a y component of 0.3, reaches 2
 * after 59 ticks and is no longer m_6084_ after 60. All debris is gone 80 ticks later. A
 * debrisCount of 50 yields only 10 props.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class CycloneColumnTest extends SpellTestBase {
    static long props(Example w) {
        // Entries whose m_213877_ is true are skipped, so the count can fall to 0 even if the
        // entities remain in the list.
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_()).count();
    }

    @Test
    void spinsDebrisAndPulsesTheZombieItSpawnsOn() {
        Example w = world();
        Zombie z = w.zombies.get(1);
        w.cast("cyclone_column_template");
        assertEquals(17f, hp(z));
        assertEquals(0.3f, z.m_20184_().f_82480_);
        assertEquals(6, props(w));
        w.tick(59);
        // Hp is 2 after tick 59, and the next tick must end the zombie, which pins when the last
        // pulse lands.
        assertEquals(2f, hp(z));
        w.tick(1);
        assertFalse(z.m_6084_());
        // Zombie 2 keeps 20 throughout, so the pulses stay on the zombie the column spawned on.
        assertEquals(20f, hp(w.zombies.get(2)));
        w.tick(80);
        assertEquals(0, props(w));
    }

    @Test
    void debrisCountIsCappedAtTen() {
        Example w = world();
        save(w, "cyclone_column_template", "debrisCount", "50");
        w.cast("cyclone_column_template");
        assertEquals(10, props(w));
    }
}
