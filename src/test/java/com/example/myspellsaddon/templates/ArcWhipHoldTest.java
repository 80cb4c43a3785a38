/*
 * Runs the arc whip template both as a 20-pulse hold and as a single cast, checking that damage
 * lands only on targets inside the forward arc and within range, and that knockback follows the
 * look direction. A shorter range shows that an empty arc still sends particles.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ArcWhipHoldTest extends SpellTestBase {
    @Test
    void everyPulseOfTheHoldHitsOnlyInsideTheArcAndPushesAlongTheLook() {
        Example w = world();
        Zombie behind = zombie(w, 0, 0, -2);
        Zombie beside = zombie(w, 2, 0, 0);
        Zombie front = w.zombies.get(0);
        // Knockback is set to 0 for the hold so that only damage is measured and targets don't
        // drift out of the arc.
        save(w, "arc_whip_hold_template_hold", "knockback", "0");
        save(w, "arc_whip_hold_template_hold", "damagePerPulse", "0.5");
        // The hold variant reports 20 pulses; at 0.5 each the front zombie loses 10, while those
        // behind, beside and further out are untouched.
        assertEquals(20, w.cast("arc_whip_hold_template_hold"));
        assertEquals(10f, hp(front));
        assertEquals(20f, hp(w.zombies.get(1)));
        assertEquals(20f, hp(behind));
        assertEquals(20f, hp(beside));
        // A single default cast takes 2.5 more and pushes the target 0.6 along +z with a 0.12
        // lift.
        assertEquals(1, w.cast("arc_whip_hold_template"));
        assertEquals(7.5f, hp(front));
        Vec3 push = front.m_20184_();
        assertEquals(0.0, push.f_82479_, 1e-9);
        assertEquals(0.12, push.f_82480_, 1e-6);
        assertEquals(0.6, push.f_82481_, 1e-6);
    }

    @Test
    void nobodyInRangeOnlySendsTheParticles() {
        Example w = world();
        save(w, "arc_whip_hold_template", "range", "2");
        w.cast("arc_whip_hold_template");
        assertEquals(20f, hp(w.zombies.get(0)));
        assertEquals(0.0, w.zombies.get(0).m_20184_().m_82556_());
        // With a range of 2 the zombie at z 3 is out of reach, yet the particle is still placed at
        // z 1.2.
        assertEquals(1.2, w.level.particles().get(0).z(), 1e-6);
    }
}
