/*
 * Tests that a ground slam's reach follows collisionThickness. The default setting hits only the
 * nearest zombie, for 9. After 6 is saved, a second cast also hits the second zombie.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class GroundSlamTest extends SpellTestBase {
    private static final String SPELL = "ground_slam_template";

    @Test
    void hurtsAndKnocksUpWithinCollisionThicknessRadius() {
        Example w = world();
        Zombie near = w.zombies.get(0);
        w.cast(SPELL);
        assertEquals(11f, hp(near));
        assertEquals(0.7, near.m_20184_().f_82480_, 1e-6);
        assertEquals(20f, hp(w.zombies.get(1)));
        save(w, SPELL, "collisionThickness", "6");
        w.cast(SPELL);
        // This is the second cast on the same world. The near zombie goes 11 - 9 = 2, and the
        // second zombie goes 20 - 9 = 11.
        assertEquals(2f, hp(near));
        assertEquals(11f, hp(w.zombies.get(1)));
    }
}
