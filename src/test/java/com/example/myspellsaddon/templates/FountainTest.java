/*
 * Tests a fountain cast by saving settings that send every pellet straight up to land beside a
 * zombie added at (1, 0, 0.5), then reads that zombie's health after 150 ticks. The two tests
 * differ only in shotsPerPulse.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class FountainTest extends SpellTestBase {
    /** The carrier plants at once where it starts, (0, 1.62, 0.5); pellets go straight up and land at (0, 0, 0.5). */
    private static Zombie fountain(Example w, String shotsPerPulse) {
        for (String[] kv : new String[][] {{"carrierRange", "0"}, {"minElevationDegrees", "90"},
                {"maxElevationDegrees", "90"}, {"pelletDamage", "0.25"}, {"shotsPerPulse", shotsPerPulse}}) {
            save(w, "fountain_template", kv[0], kv[1]);
        }
        Zombie near = zombie(w, 1, 0, 0.5);
        w.cast("fountain_template");
        w.tick(150);
        assertEquals(20f, hp(w.zombies.get(0)));
        return near;
    }

    @Test
    void twentyPulsesOfTwoPelletsLandWithinSplashOfTheZombie() {
        Example w = world();
        // The expected 10 comes from 20 pulses of 2 pellets at 0.25 each, which is 40 * 0.25.
        assertEquals(20f - 40 * 0.25f, hp(fountain(w, "2")));
    }

    @Test
    void zeroShotsPerPulseStillFiresOne() {
        Example w = world();
        // A shotsPerPulse of 0 is expected to fire 1 pellet per pulse, so 20 pellets of 0.25 take
        // 5.
        assertEquals(20f - 20 * 0.25f, hp(fountain(w, "0")));
    }
}
