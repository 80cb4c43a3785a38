/*
 * Tests a homing missile. The first zombie is moved to (-4, 0, 2) after the cast and still takes a
 * burst of 5 within 5 ticks, with no bolt left over. The _hold variant returns 20 and leaves every
 * zombie with m_6084_ false. A seekRadius of 2 finds no target, so no bolt is fired.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.example.myspellsaddon.SpellTestBase;
import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;
import example.Example;
import org.junit.jupiter.api.Test;

class HomingMissileHoldTest extends SpellTestBase {
    /**
     * Counts CraftedBlockBoltProjectile entities that m_213877_ does not report as removed.
     */
    static long bolts(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof CraftedBlockBoltProjectile && !e.m_213877_()).count();
    }

    @Test
    void eachPulseHomesOnTheNearestZombieAndBurstsFor5() {
        Example w = world();
        w.cast("homing_missile_hold_template");
        // The zombie is moved after the cast, so the hit depends on the bolt steering to the new
        // spot.
        w.zombies.get(0).m_6034_(-4, 0, 2);
        w.tick(5);
        assertEquals(15f, hp(w.zombies.get(0)));
        assertEquals(0, bolts(w));
        assertEquals(20, w.cast("homing_missile_hold_template_hold"));
        w.zombies.forEach(z -> assertFalse(z.m_6084_()));
    }

    @Test
    void noTargetWithinSeekRadiusFiresNoMissile() {
        Example w = world();
        save(w, "homing_missile_hold_template", "seekRadius", "2");
        w.cast("homing_missile_hold_template");
        assertEquals(0, bolts(w));
        w.tick(10);
        w.zombies.forEach(z -> assertEquals(20f, hp(z)));
    }
}
