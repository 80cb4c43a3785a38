/*
 * Casts the cataclysm orb template: a core bolt hits the first zombie and blasts everyone within 6
 * of the impact except the caster. Each orb also spawns extra bolts at launch.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;

import example.Example;

import org.junit.jupiter.api.Test;

class CataclysmOrbTest extends SpellTestBase {
    @Test
    void coreHitsTheFirstZombieAndBlastsEveryoneWithinSix() {
        Example w = world();
        save(w, "cataclysm_orb_template", "cataclysmDamage", "5");
        w.cast("cataclysm_orb_template");
        w.tick(30);
        // impact at (0, 1.62, 2.5): zombie 2 is 3.9 away, zombie 3 is 7.7 away
        assertEquals(15f, hp(w.zombies.get(0)));
        assertEquals(15f, hp(w.zombies.get(1)));
        assertEquals(20f, hp(w.zombies.get(2)));
        assertEquals(20f, hp(w.caster));
    }

    @Test
    void orbCountIsCappedAtFiveEachBleedingTwoAtLaunch() {
        Example w = world();
        save(w, "cataclysm_orb_template", "orbCount", "9");
        w.cast("cataclysm_orb_template");
        // orbCount 9 is capped at 5, and each orb brings 2 more bolts: 5 + 10 = 15.
        assertEquals(5 + 5 * 2, w.level.entities().stream().filter(e -> e instanceof CraftedBlockBoltProjectile).count());
    }
}
