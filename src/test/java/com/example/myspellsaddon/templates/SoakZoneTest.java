/*
 * Checks that soak_zone_template goes off at tick 40, and that it splits its total damage evenly
 * among the zombies inside the zone. The zombies outside and the caster keep full health. The
 * second test saves a small totalDamage and expects each share raised to a minimum.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class SoakZoneTest extends SpellTestBase {

    @Test
    void detonatesAtFortyTicksSplittingFortyAmongOccupants() {
        Example w = world();
        Zombie a = zombie(w, 1, 0, 3);
        Zombie b = zombie(w, -1, 0, 3);
        w.cast("soak_zone_template");
        // Ten falling-block markers are present on cast. This count does not filter by m_213877_,
        // unlike the helpers in the other tests.
        assertEquals(10, w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity).count());
        w.tick(39);
        assertEquals(20f, hp(a));
        w.tick(1);
        // Four occupants split the default 40, so each takes 10 and drops from 20 to 10; nothing
        // lands at tick 39.
        for (Zombie z : new Zombie[]{a, b, w.zombies.get(0), w.zombies.get(1)}) assertEquals(10f, hp(z));
        assertEquals(20f, hp(w.zombies.get(2)));
        assertEquals(20f, hp(w.caster));
    }

    @Test
    void splitShareIsRaisedToTheMinimum() {
        Example w = world();
        save(w, "soak_zone_template", "totalDamage", "6");
        w.cast("soak_zone_template");
        w.tick(40);
        // totalDamage 6 over the two default occupants would be 3 each. The expected 4 (20 to 16)
        // is the raised minimum share.
        assertEquals(16f, hp(w.zombies.get(0)));
        assertEquals(16f, hp(w.zombies.get(1)));
    }
}
