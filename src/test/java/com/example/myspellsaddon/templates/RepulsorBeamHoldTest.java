/*
 * Casts the repulsor beam template in its hold and single-pulse forms and checks which zombies it
 * hits. Held at 0.5 per pulse with no push, the cast reports 20, and each zombie on the look line
 * falls to 10. One zombie 2 blocks aside keeps 20.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class RepulsorBeamHoldTest extends SpellTestBase {

    @Test
    void heldBeamPulsesEveryTenTicksAlongTheLook() {
        Example w = world();
        Zombie off = zombie(w, 2, 0, 5);
        save(w, "repulsor_beam_hold_template_hold", "damagePerPulse", "0.5");
        save(w, "repulsor_beam_hold_template_hold", "pushStrength", "0");
        assertEquals(20, w.cast("repulsor_beam_hold_template_hold"));
        for (Zombie z : w.zombies) assertEquals(10f, hp(z));
        assertEquals(20f, hp(off));
    }

    @Test
    void negativeThicknessIsRaisedAndThePulsePushesOut() {
        Example w = world();
        save(w, "repulsor_beam_hold_template", "thickness", "-1");
        // The single form reports 1. It hits each zombie for 1.5 even with a saved thickness of
        // -1, and pushes the first one at 0.7 forward and 0.14 up.
        assertEquals(1, w.cast("repulsor_beam_hold_template"));
        for (Zombie z : w.zombies) assertEquals(18.5f, hp(z));
        assertEquals(0.7, w.zombies.get(0).m_20184_().f_82481_, 1e-6);
        assertEquals(0.14, w.zombies.get(0).m_20184_().f_82480_, 1e-6);
    }
}
