/*
 * Tests orbiting guards spawned as FallingBlockEntity props. Two guards start at x 3.5 and x -2.5.
 * The nearest zombie is hit for 5 and flung on tick 11. All props are gone by tick 140 with no
 * further damage. A guardCount of 9 is capped at 3.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class GyrationGuardTest extends SpellTestBase {
    private static final String SPELL = "gyration_guard_template";

    /**
     * Lists FallingBlockEntity instances not removed per m_213877_. The index checks in the tests
     * rely on the order entities() returns.
     */
    private static List<Entity> props(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_()).toList();
    }

    @Test
    void orbitingGuardsHitAndFlingOutward() {
        Example w = world();
        Zombie near = w.zombies.get(0);
        w.cast(SPELL);
        assertEquals(2, props(w).size());
        assertEquals(3.5, props(w).get(0).m_20185_());
        assertEquals(1.0, props(w).get(0).m_20186_());
        assertEquals(-2.5, props(w).get(1).m_20185_());
        w.tick(10);
        // No hit through tick 10, and the hit lands on tick 11.
        assertEquals(20f, hp(near));
        w.tick(1);
        assertEquals(15f, hp(near));
        assertEquals(0.3, near.m_20184_().f_82480_);
        // After the hit, f_82480_ is 0.3 and f_82481_ is 3.6 / sqrt(10) ≈ 1.138.
        assertEquals(3.6 / Math.sqrt(10), near.m_20184_().f_82481_, 1e-6);
        w.tick(129);
        assertEquals(0, props(w).size());
        // Still 15 at tick 140, so the zombie is hit only once in the whole orbit.
        assertEquals(15f, hp(near));
    }

    @Test
    void guardCountIsCappedAtThree() {
        Example w = world();
        save(w, SPELL, "guardCount", "9");
        w.cast(SPELL);
        assertEquals(3, props(w).size());
    }
}
