/*
 * Casts the charm template, which makes the nearest mob target the nearest other entity, rechecked
 * every 10 ticks until 200 ticks have passed. Without a mob in range, existing targets are left
 * alone.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;

import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class CharmTest extends SpellTestBase {
    @Test
    void turnsTheNearestMobOnTheNearestOtherEveryTenTicksFor200() {
        Example w = world();
        List<Zombie> z = w.zombies;
        w.cast("charm_template");
        // Right after the cast, zombie 0 targets zombie 1, its nearest other.
        assertSame(z.get(1), z.get(0).m_5448_());
        // Zombie 2 moves nearer, but the change only shows at tick 10, not at tick 9.
        z.get(2).m_6034_(1, 0, 3);
        w.tick(9);
        assertSame(z.get(1), z.get(0).m_5448_());
        w.tick(1);
        assertSame(z.get(2), z.get(0).m_5448_());
        w.tick(180);
        // After 200 ticks the recheck stops, so moving zombie 1 closer no longer retargets zombie
        // 0, and zombie 1 was never charmed.
        z.get(1).m_6034_(0, 0, 3.5);
        w.tick(20);
        assertSame(z.get(2), z.get(0).m_5448_());
        assertNull(z.get(1).m_5448_());
    }

    @Test
    void nobodyInRangeLeavesTargetsAlone() {
        Example w = world();
        Zombie mob = w.zombies.get(0);
        // With a range of 2 no mob qualifies, so zombie 0 keeps targeting the caster and no
        // particles are sent.
        mob.m_6710_(w.caster);
        save(w, "charm_template", "maxRange", "2");
        w.cast("charm_template");
        w.tick(10);
        assertSame(w.caster, mob.m_5448_());
        assertTrue(w.level.particles().isEmpty());
    }
}
