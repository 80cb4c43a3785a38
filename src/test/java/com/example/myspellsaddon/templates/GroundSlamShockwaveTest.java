/*
 * Tests a shockwave. It takes 8 from zombies near the caster, sets f_82480_ of their m_20184_
 * vector to 0.6, keeps f_82479_ and clears f_19789_. An unknown particle id adds no particles but
 * the slam still deals damage.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class GroundSlamShockwaveTest extends SpellTestBase {
    private static final String SPELL = "ground_slam_shockwave_template";

    @Test
    void hurtsAndLaunchesEveryoneWithinFive() {
        Example w = world();
        Zombie near = w.zombies.get(0);
        // The extra zombie at (4, 0, 0) starts with the vector (0.2, -0.8, 0) and f_19789_ 5. The
        // test can then see the -0.8 replaced, the 0.2 kept and the 5 cleared.
        Zombie side = zombie(w, 4, 0, 0);
        side.m_20334_(0.2, -0.8, 0);
        side.f_19789_ = 5f;
        w.cast(SPELL);
        assertEquals(12f, hp(near));
        assertEquals(12f, hp(side));
        // The second listed zombie is out of range and keeps 20.
        assertEquals(20f, hp(w.zombies.get(1)));
        assertEquals(0.6, near.m_20184_().f_82480_, 1e-6);
        assertEquals(0.6, side.m_20184_().f_82480_, 1e-6);
        assertEquals(0.2, side.m_20184_().f_82479_);
        assertEquals(0f, side.f_19789_);
    }

    @Test
    void unknownParticleStillSlams() {
        Example w = world();
        save(w, SPELL, "particle", "minecraft:no_such_particle");
        // Counts the particles before the cast so that only particles the cast adds would change
        // the total.
        int before = w.level.particles().size();
        w.cast(SPELL);
        assertEquals(before, w.level.particles().size());
        assertEquals(12f, hp(w.zombies.get(0)));
    }
}
