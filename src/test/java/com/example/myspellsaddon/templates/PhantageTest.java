/*
 * Casts the phantage template with extra zombies to the side and behind, and compares health
 * across all of them. In fan mode each pulse hits each target in front once, the side zombie
 * included, and never the one behind. Focused mode with an 8-tick channel leaves the side zombie
 * untouched. So does a beam count of zero.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class PhantageTest extends SpellTestBase {

    /**
     * Lists the world's zombies first, then any extra zombies in argument order.
     */
    private static List<Float> hps(Example w, Zombie... more) {
        return Stream.concat(w.zombies.stream(), List.of(more).stream()).map(SpellTestBase::hp).toList();
    }

    @Test
    void fanOfFiveBeamsHitsEachTargetOncePerPulseOrOneFocusedBeamForFour() {
        Example w = world();
        Zombie side = zombie(w, -3, 0, 6);
        Zombie behind = zombie(w, 0, 0, -3);
        save(w, "phantage_template", "damagePerPulse", "0.5");
        w.cast("phantage_template");
        // One pulse lands on the cast: 20 − 0.5 = 19.5 for each zombie in the fan.
        assertEquals(List.of(19.5f, 19.5f, 19.5f, 19.5f, 20f), hps(w, side, behind));
        w.tick(96);
        // 12.5 lost in all is 25 pulses of 0.5: the cast pulse plus 24 more within 96 ticks.
        assertEquals(List.of(7.5f, 7.5f, 7.5f, 7.5f, 20f), hps(w, side, behind));

        Example f = world();
        Zombie fSide = zombie(f, -3, 0, 6);
        save(f, "phantage_template", "focusedModeEnabled", "true");
        save(f, "phantage_template", "channelTicks", "8");
        f.cast("phantage_template");
        f.tick(20);
        assertEquals(List.of(12f, 12f, 12f, 20f), hps(f, fSide));
    }

    @Test
    void zeroBeamCountFiresOneStraightBeam() {
        Example w = world();
        Zombie side = zombie(w, -3, 0, 6);
        save(w, "phantage_template", "beamCount", "0");
        w.cast("phantage_template");
        // A single straight beam still hits all three zombies ahead, for 1 each.
        assertEquals(List.of(19f, 19f, 19f, 20f), hps(w, side));
    }
}
