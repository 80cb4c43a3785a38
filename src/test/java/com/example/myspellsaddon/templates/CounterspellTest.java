/*
 * Tests counterspell_template against bolts placed by shot. A zombie-owned bolt moving toward the
 * caster is removed at cast. A bolt moving away and the caster's own bolt survive, and a far bolt
 * is removed only after it closes in during the window. With windowTicks 0, one scan still runs at
 * cast but none later.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;
import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;

import example.Example;

import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class CounterspellTest extends SpellTestBase {
    /** A bolt of the mod at x = 1.5, so it flies past the zombies and the caster on the z axis. */
    static CraftedBlockBoltProjectile shot(Example w, double z, double vz, LivingEntity owner) {
        // The owner may be null, as the away and late shots use; the late one is still removed, so
        // a missing owner counts as foreign.
        CraftedBlockBoltProjectile s = new CraftedBlockBoltProjectile(w.level, owner);
        s.m_6034_(1.5, 0.9, z);
        s.m_20334_(0, 0, vz);
        s.m_20242_(true);
        w.level.m_7967_(s);
        return s;
    }

    @Test
    void removesForeignProjectilesHeadingInDuringTheWindow() {
        Example w = world();
        // near and late both move at -0.5 but start at z 3 and z 10, so only a scan after the cast
        // can catch the late one.
        var near = shot(w, 3, -0.5, w.zombies.get(0));
        var away = shot(w, 3, 0.5, null);
        var own = shot(w, -3, 0.5, w.caster);
        var late = shot(w, 10, -0.5, null);
        w.cast("counterspell_template");
        assertTrue(near.m_213877_());
        // The first particle sits at z 3.0, where the removed near bolt was.
        assertEquals(3.0, w.level.particles().get(0).z());
        assertFalse(away.m_213877_() || own.m_213877_() || late.m_213877_());
        w.tick(20);
        assertTrue(late.m_213877_());
        assertFalse(away.m_213877_() || own.m_213877_());
    }

    @Test
    void zeroWindowStillScansOnce() {
        Example w = world();
        save(w, "counterspell_template", "windowTicks", "0");
        var near = shot(w, 3, -0.5, null);
        var late = shot(w, 10, -0.5, null);
        w.cast("counterspell_template");
        assertTrue(near.m_213877_());
        w.tick(20);
        // With a zero window the late bolt is still present after 20 ticks, so only the scan at
        // cast ran.
        assertFalse(late.m_213877_());
    }
}
