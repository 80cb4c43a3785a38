/*
 * Casts concussion_nova_template in the shared test world. The first test expects a burst at cast,
 * no change for fourteen ticks and a second burst on the fifteenth, and checks the m_20184_
 * vectors of a zombie in front of the caster and one placed at z -2. The second test saves a
 * radius of 1, so no zombie is reached, and counts particles after 100 ticks.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ConcussionNovaTest extends SpellTestBase {
    @Test
    void pulsesEveryFifteenTicksHittingAndPushingOutward() {
        Example w = world();
        Zombie near = w.zombies.get(0);
        Zombie behind = zombie(w, 0, 0, -2);
        w.cast("concussion_nova_template");
        assertEquals(16f, hp(near));
        assertEquals(16f, hp(behind));
        assertEquals(20f, hp(w.zombies.get(1)));
        // The near zombie's vector reads x 0, y 0.2 and z 0.8, while the zombie added at z -2
        // reads z -0.8, so the z component's sign follows the side each zombie is on.
        Vec3 push = near.m_20184_();
        assertEquals(0.0, push.f_82479_, 1e-9);
        assertEquals(0.2, push.f_82480_, 1e-6);
        assertEquals(0.8, push.f_82481_, 1e-6);
        assertEquals(-0.8, behind.m_20184_().f_82481_, 1e-6);
        w.tick(14);
        // The zombie is placed with m_6034_(0, 0, 3) between pulses; hp stays 16 after tick 14 and
        // falls to 12 only after tick 15, which pins the pulse interval.
        near.m_6034_(0, 0, 3);
        assertEquals(16f, hp(near));
        w.tick(1);
        assertEquals(12f, hp(near));
    }

    @Test
    void nobodyInRangeStillSendsSevenBursts() {
        Example w = world();
        save(w, "concussion_nova_template", "radius", "1");
        w.cast("concussion_nova_template");
        w.tick(100);
        assertEquals(20f, hp(w.zombies.get(0)));
        // 14 particle entries after 100 ticks show that the pulse loop keeps running when nothing
        // is in range.
        assertEquals(14, w.level.particles().size());
    }
}
