/*
 * Tests floating_anchor_spike_template with the caster's m_146926_ set from atan2 of m_20192_ over
 * 3, so the aim falls on the floor 3 ahead. Zombie 0 loses 5 at cast and 5 more every 15 ticks
 * until it is no longer m_6084_, while zombie 1 is untouched. The cast raises two props, and all
 * are gone 60 ticks in. A spikeHeight of 10 is capped at 6 props.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class FloatingAnchorSpikeTest extends SpellTestBase {
    static long props(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_()).count();
    }

    @Test
    void spikeOnTheAimedFloorPulsesTheZombieStandingThere() {
        Example w = world();
        Zombie z = w.zombies.get(0);
        // The angle uses the caster's own m_20192_, so the aimed point stays on the floor at
        // distance 3 whatever that value is.
        w.caster.m_146926_((float) Math.toDegrees(Math.atan2(w.caster.m_20192_(), 3)));
        w.cast("floating_anchor_spike_template");
        assertEquals(15f, hp(z));
        assertEquals(2, props(w));
        w.tick(14);
        assertEquals(15f, hp(z));
        w.tick(1);
        assertEquals(10f, hp(z));
        w.tick(30);
        // 15, 10 and then 5 at tick 30 leave the pulse on tick 45 as the one that ends the zombie.
        assertFalse(z.m_6084_());
        assertEquals(20f, hp(w.zombies.get(1)));
        w.tick(15);
        assertEquals(0, props(w));
    }

    @Test
    void heightIsCappedAtSix() {
        Example w = world();
        save(w, "floating_anchor_spike_template", "spikeHeight", "10");
        w.cast("floating_anchor_spike_template");
        assertEquals(6, props(w));
    }
}
