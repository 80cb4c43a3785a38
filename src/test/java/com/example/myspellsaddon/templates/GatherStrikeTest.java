/*
 * Tests a gather-then-strike spell. The cast at once takes 0.5 from the nearest zombie and gives
 * it an m_20184_ vector of -0.25 in f_82481_ and 0 in f_82480_. Twelve ticks later the first two
 * zombies are at 9 and the nearest holds two effects for 50 ticks. The second test saves a zero
 * gather duration and still sees one pull and the strike.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class GatherStrikeTest extends SpellTestBase {
    private static final String SPELL = "gather_strike_template";

    @Test
    void pullsTwelveTicksThenStrikesAndKnocksDown() {
        Example w = world();
        save(w, SPELL, "strikeDamage", "5");
        w.cast(SPELL);
        Zombie near = w.zombies.get(0);
        // The pull on cast costs 0.5 and sets only f_82481_ of the vector, leaving f_82480_ at 0.
        assertEquals(19.5f, hp(near));
        assertEquals(-0.25, near.m_20184_().f_82481_, 1e-9);
        assertEquals(0.0, near.m_20184_().f_82480_);
        w.tick(12);
        // The nearest zombie goes from 19.5 to 9 over 12 ticks, the same total loss of 11 as the
        // second zombie, while the third stays out of reach at 20.
        assertEquals(9f, hp(near));
        assertEquals(9f, hp(w.zombies.get(1)));
        assertEquals(20f, hp(w.zombies.get(2)));
        MobEffectInstance slow = near.m_21124_(MobEffects.f_19597_);
        MobEffectInstance weak = near.m_21124_(MobEffects.f_19613_);
        assertEquals(50, slow.m_19557_());
        assertEquals(4, slow.m_19564_());
        assertEquals(50, weak.m_19557_());
        assertEquals(1, weak.m_19564_());
    }

    @Test
    void zeroDurationStillPullsOnceThenStrikes() {
        Example w = world();
        save(w, SPELL, "gatherDurationTicks", "0");
        save(w, SPELL, "strikeDamage", "5");
        w.cast(SPELL);
        w.tick(1);
        // After one tick, 14.5 is 20 minus 0.5 for the pull and 5 for the strike. The second
        // zombie loses only the 0.5.
        assertEquals(14.5f, hp(w.zombies.get(0)));
        assertEquals(19.5f, hp(w.zombies.get(1)));
    }
}
