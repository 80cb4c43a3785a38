/*
 * Casts the omni step template and reads the caster's resulting velocity through step. step also
 * requires f_19864_ to be set after each cast. With no motion the dash follows the look at speed
 * 0.8. Existing horizontal motion sets the direction instead, and lock-on dashes sideways unless
 * no mob is within the radius.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class OmniStepTest extends SpellTestBase {

    private static double[] step(Example w) {
        w.cast("omni_step_template");
        assertTrue(w.caster.f_19864_);
        Vec3 v = w.caster.m_20184_();
        return new double[]{v.f_82479_, v.f_82480_, v.f_82481_};
    }

    @Test
    void dashesAlongLookOrMovementOrStrafesAroundTheNearestMob() {
        assertArrayEquals(new double[]{0, 0, 0.8}, step(world()), 1e-6);
        Example moving = world();
        moving.caster.m_20334_(0.3, 0.2, 0.4);
        // Horizontal motion (0.3, 0.4) has length 0.5 and is rescaled to 0.8, giving (0.48, 0.64).
        // The vertical 0.2 is kept as it was.
        assertArrayEquals(new double[]{0.48, 0.2, 0.64}, step(moving), 1e-6);
        Example locked = world();
        save(locked, "omni_step_template", "lockOnMob", "true");
        // With lock-on the dash runs at right angles to the line toward the zombie ahead, at the
        // same speed of 0.8.
        assertArrayEquals(new double[]{-0.8, 0, 0}, step(locked), 1e-6);
    }

    @Test
    void lockOnWithNoMobInRadiusDashesAlongTheLook() {
        Example w = world();
        save(w, "omni_step_template", "lockOnMob", "true");
        save(w, "omni_step_template", "lockOnRadius", "1");
        assertArrayEquals(new double[]{0, 0, 0.8}, step(w), 1e-6);
    }
}
