/*
 * Drives block bolts through the test world tick by tick, checking direct hits, pass-through
 * entity handlers, bounces, sticking with manual detonation, and gravity. Each bolt starts with
 * impact stats 4 and 1, m_20242_(true), and a velocity along +Z of the given blocks per tick, so
 * its positions can be traced exactly.
 */
package com.example.myspellsaddon.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class CraftedBlockBoltProjectileTest extends SpellTestBase {
    private static CraftedBlockBoltProjectile bolt(Example w, double x, double y, double z, double speed) {
        CraftedBlockBoltProjectile b = new CraftedBlockBoltProjectile(w.level, w.caster);
        b.setImpactStats(4f, 1f, null);
        b.m_20242_(true);
        b.m_6034_(x, y, z);
        b.m_6686_(0, 0, 1, (float) speed, 0f);
        w.level.m_7967_(b);
        return b;
    }

    /**
     * Places a stone block at y = 1, which spans the bolts' flight height of 1.5.
     */
    private static void wall(Example w, int x, int z) {
        w.level.m_7731_(new BlockPos(x, 1, z), Blocks.f_50069_.m_49966_(), 3);
    }

    @Test
    void entityHits() {
        Example w = world();
        List<String> log = new ArrayList<>();
        CraftedBlockBoltProjectile b = bolt(w, 0, 1.5, 0.5, 1);
        b.setOnDirectHit((l, t) -> log.add("direct"));
        b.setOnImpact(p -> log.add("impact"));
        w.tick(5);
        // Fired from z = 0.5 at one block per tick, the bolt reaches the zombie at z = 3 and fires
        // the direct-hit callback before impact. It is then removed, having dealt its 4 damage (20
        // to 16) to that zombie only.
        assertEquals(List.of("direct", "impact"), log);
        assertTrue(b.m_213877_());
        assertEquals(16f, hp(w.zombies.get(0)));
        assertEquals(20f, hp(w.zombies.get(1)));

        int[] hits = {0};
        CraftedBlockBoltProjectile through = bolt(w, 0, 1.5, 0.5, 1);
        through.setOnEntityHit((l, t) -> ++hits[0] > 0);
        w.tick(5);
        // A handler that always returns true lets the bolt fly on: after 5 ticks it sits at 0.5 +
        // 5 = 5.5, the handler has been called 4 times, and no damage has been dealt.
        assertFalse(through.m_213877_());
        assertEquals(5.5, through.m_20182_().f_82481_, 1e-9);
        assertEquals(4, hits[0]);
        assertEquals(16f, hp(w.zombies.get(0)));
    }

    @Test
    void bounceThenImpact() {
        Example w = world();
        wall(w, 5, 3);
        wall(w, 5, -3);
        List<Vec3> bounces = new ArrayList<>();
        List<Vec3> impacts = new ArrayList<>();
        CraftedBlockBoltProjectile b = bolt(w, 5.5, 1.5, 0.5, 1);
        b.setBounce(1, 0.5f);
        b.setOnBounce(bounces::add);
        b.setOnImpact(impacts::add);
        w.tick(3);
        assertEquals(3.0, bounces.get(0).f_82481_, 1e-9);
        // The wall block at z = 3 spans 3 to 4, so the bounce is reported at its face, z = 3.0,
        // and the speed of 1 reverses and halves to -0.5.
        assertEquals(-0.5, b.m_20184_().f_82481_, 1e-9);
        w.tick(20);
        assertEquals(1, bounces.size());
        // With its single bounce spent, the bolt flies back and impacts the near face of the block
        // at z = -3, which is z = -2.0, and is then removed.
        assertEquals(-2.0, impacts.get(0).f_82481_, 1e-9);
        assertTrue(b.m_213877_());
    }

    @Test
    void stickyThenDetonateOnce() {
        Example w = world();
        wall(w, 5, 3);
        List<Vec3> impacts = new ArrayList<>();
        CraftedBlockBoltProjectile b = bolt(w, 5.5, 1.5, 0.5, 1);
        b.setSticky(true);
        b.setOnImpact(impacts::add);
        w.tick(10);
        assertFalse(b.m_213877_());
        assertEquals(3.0, b.m_20182_().f_82481_, 1e-9);
        // A sticky bolt stops at the wall face and waits there without impacting.
        assertTrue(impacts.isEmpty());
        b.detonateNow(w.level);
        b.detonateNow(w.level);
        // The second detonateNow adds no impact, so detonation happens only once.
        assertEquals(1, impacts.size());
        assertTrue(b.m_213877_());
    }

    @Test
    void gravity() {
        Example w = world();
        CraftedBlockBoltProjectile fall = bolt(w, 5, 5, 0, 0);
        fall.m_20242_(false);
        CraftedBlockBoltProjectile rise = bolt(w, 6, 5, 0, 0);
        rise.m_20242_(false);
        rise.setGravity(-0.04f);
        CraftedBlockBoltProjectile still = bolt(w, 7, 5, 0, 0);
        still.setGravity(0.1f);
        w.tick(2);
        // Default gravity of 0.05 grows the fall speed each tick, giving drops of 0.05 and then
        // 0.10. Negative gravity lifts the bolt by 0.04 and then 0.08. The third bolt keeps
        // m_20242_(true) from the helper, so its gravity of 0.1 does not move it.
        assertEquals(5 - 0.05 - 0.10, fall.m_20186_(), 1e-6);
        assertEquals(5 + 0.04 + 0.08, rise.m_20186_(), 1e-6);
        assertEquals(5, still.m_20186_(), 1e-9);
    }
}
