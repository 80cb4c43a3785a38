/*
 * Tests forward_punch_wall_template. The cast raises 10 props, and zombie 0 is first hit for 4 on
 * tick 4. By tick 40 zombies 0 and 2 have lost 8 and zombie 1 has lost 12, and every prop is gone.
 * A wallWidthPoints of 0 is raised to 2, giving 3 * 2 props.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;

import net.minecraft.world.entity.item.FallingBlockEntity;
import org.junit.jupiter.api.Test;

class ForwardPunchWallTest extends SpellTestBase {
    static long props(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_()).count();
    }

    static List<Float> hps(Example w) {
        return w.zombies.stream().map(SpellTestBase::hp).toList();
    }

    @Test
    void wallSweepsForwardHittingEachZombieWhileItPasses() {
        Example w = world();
        w.cast("forward_punch_wall_template");
        assertEquals(10, props(w));
        w.tick(3);
        // After three ticks nobody is hit yet, so the wall's first contact with zombie 0 is on
        // tick 4.
        assertEquals(List.of(20f, 20f, 20f), hps(w));
        w.tick(1);
        assertEquals(List.of(16f, 20f, 20f), hps(w));
        w.tick(36);
        // The totals differ by zombie, 12 for zombie 1 against 8 for the others, so hits repeat
        // while the wall passes each one.
        assertEquals(List.of(12f, 8f, 12f), hps(w));
        assertEquals(0, props(w));
    }

    @Test
    void zeroWidthPointsIsRaisedToTwo() {
        Example w = world();
        save(w, "forward_punch_wall_template", "wallWidthPoints", "0");
        w.cast("forward_punch_wall_template");
        assertEquals(3 * 2, props(w));
    }
}
