/*
 * Runs the chain whip template as a 20-pulse hold and as a single cast, checking that only the
 * first zombie on the line is hit and pulled toward the caster. A negative thickness is floored so
 * that a slightly offset target is still caught.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ChainWhipHoldTest extends SpellTestBase {
    @Test
    void everyPulseOfTheHoldHitsTheFirstOnTheLineAndPullsIt() {
        Example w = world();
        Zombie first = w.zombies.get(0);
        // Pull is set to 0 for the hold so the target stays in place; 20 pulses at 0.5 take 10
        // from zombie 0 only.
        save(w, "chain_whip_hold_template_hold", "pullStrength", "0");
        save(w, "chain_whip_hold_template_hold", "damagePerPulse", "0.5");
        assertEquals(20, w.cast("chain_whip_hold_template_hold"));
        assertEquals(10f, hp(first));
        assertEquals(20f, hp(w.zombies.get(1)));
        assertEquals(20f, hp(w.zombies.get(2)));
        assertEquals(1, w.cast("chain_whip_hold_template"));
        // A single default cast takes 1.5 and pulls the target 0.35 along -z toward the caster.
        assertEquals(8.5f, hp(first));
        Vec3 pull = first.m_20184_();
        assertEquals(0.0, pull.f_82479_, 1e-9);
        assertEquals(0.0, pull.f_82480_, 1e-9);
        assertEquals(-0.35, pull.f_82481_, 1e-6);
    }

    @Test
    void aNegativeThicknessIsFlooredSoTheLineStillCatches() {
        Example w = world();
        // The offset zombie at x 0.35, z 2 is caught even with thickness -1 and, as the first on
        // the line, shields zombie 0.
        Zombie offset = zombie(w, 0.35, 0, 2);
        save(w, "chain_whip_hold_template", "thickness", "-1");
        w.cast("chain_whip_hold_template");
        assertEquals(18.5f, hp(offset));
        assertEquals(20f, hp(w.zombies.get(0)));
    }
}
