/*
 * Tests the rising_bastion_template spell by casting it in the shared test world and advancing
 * ticks. It then counts live falling-block props, reads zombie health and checks the caster's Y.
 * The first test follows one whole lifetime of the pillar, and the second saves a taller
 * pillarHeight to check the height cap.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import net.minecraft.world.entity.item.FallingBlockEntity;
import org.junit.jupiter.api.Test;

class RisingBastionTest extends SpellTestBase {
    /**
     * Counts FallingBlockEntity instances whose m_213877_ check is false, so entities already
     * flagged by it are left out of the total.
     */
    static long props(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_()).count();
    }

    @Test
    void pillarRisesThenEightMissilesHomeOnZombiesThenPillarGoes() {
        Example w = world();
        w.cast("rising_bastion_template");
        w.tick(15);
        // 54 props at height 6 is 9 per block; the cap test expects 108 at height 12, which is the
        // same ratio.
        assertEquals(54, props(w));
        assertEquals(6.0, w.caster.m_20186_(), 1e-9);
        w.tick(35);
        assertEquals(15f, hp(w.zombies.get(0)));
        w.tick(9);
        assertEquals(0f, hp(w.zombies.get(0)));
        w.tick(15);
        assertEquals(5f, hp(w.zombies.get(1)));
        // The ticks add up to 108 here with the props still standing; one more tick, at 109,
        // removes them all.
        w.tick(34);
        assertEquals(54, props(w));
        w.tick(1);
        assertEquals(0, props(w));
    }

    @Test
    void pillarHeightIsCappedAt12() {
        Example w = world();
        save(w, "rising_bastion_template", "pillarHeight", "20");
        w.cast("rising_bastion_template");
        w.tick(33);
        assertEquals(108, props(w));
        assertEquals(12.0, w.caster.m_20186_(), 1e-9);
    }
}
