/*
 * Checks escalating_enrage_field_template. Pulses come every 15 ticks and grow by 1.5 each time:
 * 2, then 3.5, then 5. Each pulse is centred on where the caster is at that moment.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class EscalatingEnrageFieldTest extends SpellTestBase {
    @Test
    void pulsesGrowEachTimeAndFollowTheCaster() {
        Example w = world();
        Zombie near = w.zombies.get(0);
        Zombie mid = w.zombies.get(1);
        w.cast("escalating_enrage_field_template");
        assertEquals(18f, hp(near));
        assertEquals(20f, hp(mid));
        // Moving the caster with m_6034_(0, 0, 6) before the second pulse brings zombie 1, and
        // later zombie 2, into reach, while zombie 0 is still hit.
        w.caster.m_6034_(0, 0, 6);
        w.tick(14);
        assertEquals(18f, hp(near));
        w.tick(1);
        assertEquals(14.5f, hp(near));
        assertEquals(16.5f, hp(mid));
        w.tick(15);
        assertEquals(9.5f, hp(near));
        assertEquals(11.5f, hp(mid));
        // Zombie 2 ends at 11.5, having lost 3.5 and 5, so it was reached by the second and third
        // pulses only.
        assertEquals(11.5f, hp(w.zombies.get(2)));
    }

    @Test
    void zeroChannelGivesOnePulse() {
        Example w = world();
        save(w, "escalating_enrage_field_template", "channelTicks", "0");
        w.cast("escalating_enrage_field_template");
        w.tick(30);
        // A channelTicks of 0 still gives one pulse of 2 and no more within 30 ticks.
        assertEquals(18f, hp(w.zombies.get(0)));
    }
}
