/*
 * Checks the x mound template. It counts the live falling-block props as the mound grows under the
 * aimed zombie and follows that zombie's health across the pulses. It then waits until every prop
 * is gone. A second case sets a zero lifetime, which is raised to the growth time.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import java.util.List;
import net.minecraft.world.entity.item.FallingBlockEntity;
import org.junit.jupiter.api.Test;

class XMoundTest extends SpellTestBase {
    private static final String SPELL = "x_mound_template";

    /**
     * Live FallingBlockEntity props as a list, so that positions can be checked.
     */
    private static List<FallingBlockEntity> props(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_())
                .map(e -> (FallingBlockEntity) e).toList();
    }

    @Test
    void moundGrowsUnderTheAimedZombieAndPulses() {
        Example w = world();
        var aimed = w.zombies.get(0);
        w.cast(SPELL);
        // No props appear at the cast; after 8 ticks the first 8 stand, one of them at (0.5, 4.5).
        assertEquals(0, props(w).size());
        w.tick(8);
        assertEquals(8, props(w).size());
        assertTrue(props(w).stream().anyMatch(p -> p.m_20185_() == 0.5 && p.m_20189_() == 4.5));
        w.tick(2);
        assertEquals(16f, hp(aimed));
        w.tick(30);
        // The growth rings add 8, 32, 72, 128 and 160 props, 400 in all by tick 40.
        assertEquals(8 + 32 + 72 + 128 + 160, props(w).size());
        w.tick(10);
        // By tick 50 the aimed zombie is dead, while zombies.get(1) is still at full health.
        assertFalse(aimed.m_6084_());
        assertEquals(20f, hp(w.zombies.get(1)));
        // By tick 200 after the cast, every prop is gone.
        w.tick(150);
        assertEquals(0, props(w).size());
    }

    @Test
    void lifetimeShorterThanGrowthIsRaisedToIt() {
        Example w = world();
        // A moundLifetimeTicks of 0 is raised to the growth time: all 400 props stand at tick 99
        // and are gone at tick 100.
        save(w, SPELL, "moundLifetimeTicks", "0");
        w.cast(SPELL);
        w.tick(99);
        assertEquals(400, props(w).size());
        w.tick(1);
        assertEquals(0, props(w).size());
    }
}
