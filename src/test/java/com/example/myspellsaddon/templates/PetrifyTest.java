/*
 * Casts the petrify template and checks the nearest zombie. It should receive MySpellsAddon.FROZEN
 * for 60 ticks at amplifier 0, while the second zombie gets none. A velocity given to the frozen
 * zombie leaves it at (0, 0, 3) through tick 59. At tick 60 the effect is gone and a new push
 * moves it. Naming an unknown effect makes the cast apply nothing and send no particles.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.MySpellsAddon;
import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class PetrifyTest extends SpellTestBase {

    @Test
    void nearestTargetIsFrozenInPlaceForSixtyTicks() {
        Example w = world();
        Zombie z = w.zombies.get(0);
        w.cast("petrify_template");
        MobEffectInstance frozen = z.m_21124_(MySpellsAddon.FROZEN.get());
        assertEquals(60, frozen.m_19557_());
        assertEquals(0, frozen.m_19564_());
        assertFalse(w.zombies.get(1).m_21023_(MySpellsAddon.FROZEN.get()));
        // The velocity is set after the effect, so the unchanged position shows the freeze cancels
        // motion.
        z.m_20334_(0.5, 0.3, 0);
        w.tick(59);
        assertEquals(List.of(0.0, 0.0, 3.0), List.of(z.m_20185_(), z.m_20186_(), z.m_20189_()));
        w.tick(1);
        assertFalse(z.m_21023_(MySpellsAddon.FROZEN.get()));
        z.m_20334_(0.5, 0, 0);
        w.tick(1);
        // Only a rise in x is checked; that is enough to show the zombie can move again.
        assertTrue(z.m_20185_() > 0);
    }

    @Test
    void unknownEffectDoesNothing() {
        Example w = world();
        save(w, "petrify_template", "effect", "minecraft:nope");
        w.cast("petrify_template");
        assertTrue(w.zombies.get(0).m_21220_().isEmpty());
        assertTrue(w.level.particles().isEmpty());
    }
}
