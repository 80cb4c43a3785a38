/*
 * Checks the trench dash template in a fresh test world. It asserts the caster's m_20189_ value,
 * the number of live falling-block props and each zombie's health as ticks pass. A second case
 * saves dashSteps as 0 before casting.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import net.minecraft.world.entity.item.FallingBlockEntity;
import org.junit.jupiter.api.Test;

class TrenchDashTest extends SpellTestBase {
    private static final String SPELL = "trench_dash_template";

    /**
     * Counts FallingBlockEntity instances whose m_213877_ is false, so props already cleared drop
     * out of the tally.
     */
    private static long props(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_()).count();
    }

    @Test
    void dashesEightBlocksInStepsHittingEachOnceBetweenWalls() {
        Example w = world();
        w.cast(SPELL);
        // With no ticks run the caster is already one step in, at 1.0; after 2 more ticks it is at
        // 2.0, so each step takes two ticks.
        assertEquals(1.0, w.caster.m_20189_(), 1e-9);
        assertEquals(4, props(w));
        w.tick(2);
        assertEquals(2.0, w.caster.m_20189_(), 1e-9);
        assertEquals(16f, hp(w.zombies.get(0)));
        // Twelve more ticks at two ticks a step carry the caster from 2.0 to 8.0. Each zombie
        // passed stays at 16, so none was hit twice.
        w.tick(12);
        assertEquals(8.0, w.caster.m_20189_(), 1e-9);
        assertEquals(32, props(w));
        assertEquals(16f, hp(w.zombies.get(0)));
        assertEquals(16f, hp(w.zombies.get(1)));
        assertEquals(20f, hp(w.zombies.get(2)));
        w.tick(20);
        assertEquals(0, props(w));
    }

    @Test
    void zeroStepsDashesOnceTheWholeWay() {
        Example w = world();
        save(w, SPELL, "dashSteps", "0");
        w.cast(SPELL);
        // A dashSteps of 0 covers all 8.0 in the cast itself, and 20 later ticks leave the
        // position unchanged.
        assertEquals(8.0, w.caster.m_20189_(), 1e-9);
        assertEquals(16f, hp(w.zombies.get(1)));
        w.tick(20);
        assertEquals(8.0, w.caster.m_20189_(), 1e-9);
    }
}
