/*
 * Tests a channelled well that heals the caster 1 at the cast and then every 20 ticks, for five
 * pulses in all, while a zombie at 5 is not healed. A zero channelTicks still gives one pulse.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import org.junit.jupiter.api.Test;

class HealingWellChannelTest extends SpellTestBase {
    private static final String SPELL = "healing_well_channel_template";

    @Test
    void healsPlayersOncePerSecondForFivePulses() {
        Example w = world();
        w.caster.m_21153_(10f);
        w.zombies.get(0).m_21153_(5f);
        w.cast(SPELL);
        assertEquals(11f, hp(w.caster));
        w.tick(19);
        assertEquals(11f, hp(w.caster));
        w.tick(1);
        assertEquals(12f, hp(w.caster));
        // Pulses at ticks 0, 20, 40, 60 and 80 raise 10 to 15, and no pulse comes at tick 100.
        w.tick(80);
        assertEquals(15f, hp(w.caster));
        assertEquals(5f, hp(w.zombies.get(0)));
    }

    @Test
    void zeroChannelTicksStillPulsesOnce() {
        Example w = world();
        w.caster.m_21153_(10f);
        save(w, SPELL, "channelTicks", "0");
        w.cast(SPELL);
        // Health is still 11 after 40 ticks, so no pulse follows the one at the cast.
        w.tick(40);
        assertEquals(11f, hp(w.caster));
    }
}
