/*
 * Tests a growing zone placed on the aimed zombie. The cast shows 8 FallingBlockEntity markers,
 * takes 1 and applies f_19615_ for 30 ticks at amplifier 0. Pulses follow and the zone first
 * reaches the second zombie on tick 50. The markers remain through tick 100 and are gone on tick
 * 101. An edgeMarkerCount of 0 is raised to 3.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class GrowingVoidZoneTest extends SpellTestBase {
    private static final String SPELL = "growing_void_zone_template";

    private static long props(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_()).count();
    }

    @Test
    void zoneOnAimedZombieGrowsAndPulses() {
        Example w = world();
        List<Zombie> z = w.zombies;
        save(w, SPELL, "damagePerPulse", "1");
        w.cast(SPELL);
        assertEquals(8, props(w));
        // With damagePerPulse 1, the first pulse lands on the cast itself.
        assertEquals(19f, hp(z.get(0)));
        MobEffectInstance wither = z.get(0).m_21124_(MobEffects.f_19615_);
        assertEquals(30, wither.m_19557_());
        assertEquals(0, wither.m_19564_());
        // The second zombie is untouched after 49 ticks and hurt on the 50th, so the zone first
        // reaches it exactly at tick 50.
        w.tick(49);
        assertEquals(20f, hp(z.get(1)));
        w.tick(1);
        assertEquals(19f, hp(z.get(1)));
        w.tick(50);
        // By tick 100 the first zombie has lost 10 and the second 5. The third zombie and the
        // caster are untouched.
        assertEquals(10f, hp(z.get(0)));
        assertEquals(15f, hp(z.get(1)));
        assertEquals(20f, hp(z.get(2)));
        assertEquals(20f, hp(w.caster));
        w.tick(1);
        // The markers are removed one tick after the last damage check.
        assertEquals(0, props(w));
    }

    @Test
    void tooFewMarkersAreRaisedToThree() {
        Example w = world();
        save(w, SPELL, "edgeMarkerCount", "0");
        w.cast(SPELL);
        assertEquals(3, props(w));
    }
}
