/*
 * Verifies decoy_template. The ArmorStand found by decoy stands at the caster's position, has
 * m_31671_ true and carries the caster's name. It becomes the m_5448_ of nearby zombies that had
 * targeted the caster, while a zombie at z 13 keeps the caster as its target. A zombie that
 * targets the caster after the cast is redirected within 10 ticks. With durationTicks 0 the stand
 * still redirects once and is gone within 10 ticks.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class DecoyTest extends SpellTestBase {
    static ArmorStand decoy(Example w) {
        // orElseThrow fails the test at once if the cast spawned no ArmorStand.
        return (ArmorStand) w.level.entities().stream().filter(e -> e instanceof ArmorStand).findFirst().orElseThrow();
    }

    @Test
    void standTakesTheAggroOfMobsNearTheCasterFor200Ticks() {
        Example w = world();
        Zombie near = w.zombies.get(0);
        Zombie far = zombie(w, 0, 0, 13);
        near.m_6710_(w.caster);
        far.m_6710_(w.caster);
        w.cast("decoy_template");
        ArmorStand d = decoy(w);
        // A squared distance of exactly 0.0 means the stand sits at the caster's exact position.
        assertEquals(0.0, d.m_20182_().m_82557_(w.caster.m_20182_()));
        assertTrue(d.m_31671_());
        // The names are compared by their m_14618_ strings, not as objects.
        assertEquals(w.caster.m_5446_().m_14618_(), d.m_7770_().m_14618_());
        assertSame(d, near.m_5448_());
        assertSame(w.caster, far.m_5448_());
        // This zombie is pointed at the caster only after the cast, so passing the check needs a
        // repeated scan and not just the one at cast.
        w.zombies.get(2).m_6710_(w.caster);
        w.tick(10);
        assertSame(d, w.zombies.get(2).m_5448_());
        // The stand is still present after 199 ticks and gone after 200, so the default lifetime
        // ends exactly at tick 200.
        w.tick(189);
        assertFalse(d.m_213877_());
        w.tick(1);
        assertTrue(d.m_213877_());
    }

    @Test
    void zeroDurationStillMakesOnePass() {
        Example w = world();
        save(w, "decoy_template", "durationTicks", "0");
        w.zombies.get(0).m_6710_(w.caster);
        w.cast("decoy_template");
        ArmorStand d = decoy(w);
        assertSame(d, w.zombies.get(0).m_5448_());
        w.tick(10);
        assertTrue(d.m_213877_());
    }
}
