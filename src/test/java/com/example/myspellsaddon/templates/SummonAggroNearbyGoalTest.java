/*
 * Places a zombie at (1, 0, 1) and adds a SummonAggroNearbyGoal through f_21346_.m_25352_ with 1.
 * It then ticks the world and reads the zombie's target through m_5448_. Zombies are removed with
 * m_146870_ to make the goal pick again.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.example.myspellsaddon.SpellTestBase;
import com.example.myspellsaddon.entity.ai.SummonAggroNearbyGoal;

import example.Example;

import java.util.UUID;

import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

/** The goal on a zombie as The Colony sets up its bug (TheColonyTest casts it): retargeting and a missing owner. */
class SummonAggroNearbyGoalTest extends SpellTestBase {

    /**
     * The goal is built with 16f, the owner UUID and true; only the owner argument differs between
     * the tests.
     */
    private static Zombie bug(Example w, UUID owner) {
        Zombie bug = zombie(w, 1, 0, 1);
        bug.f_21346_.m_25352_(1, new SummonAggroNearbyGoal(bug, 16f, owner, true));
        return bug;
    }

    @Test
    void targetsTheNearestLivingNearTheOwnerNeverTheOwner() {
        Example w = world();
        Zombie bug = bug(w, w.caster.m_20148_());
        // After 1 tick zombie 0 is the target, not the caster. Two ticks after zombie 0 is
        // removed, the target is zombie 1. Once every zombie is removed, the target is null.
        w.tick(1);
        assertSame(w.zombies.get(0), bug.m_5448_());
        w.zombies.get(0).m_146870_();
        w.tick(2);
        assertSame(w.zombies.get(1), bug.m_5448_());
        w.zombies.forEach(z -> z.m_146870_());
        w.tick(2);
        assertNull(bug.m_5448_());
    }

    @Test
    void withoutItsOwnerInTheLevelItTargetsNothing() {
        Example w = world();
        // A random UUID matches nothing in the level, so after 2 ticks there is still no target.
        Zombie bug = bug(w, UUID.randomUUID());
        w.tick(2);
        assertNull(bug.m_5448_());
    }
}
