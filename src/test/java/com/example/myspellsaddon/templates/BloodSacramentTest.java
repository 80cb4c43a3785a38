/*
 * Casts the blood sacrament template, which drains the caster's life over 60 ticks and then
 * releases a blast scaled by what was drained. Part of the blast returns to the caster as healing.
 * Damage is pinned to 10 so the scaling can be checked exactly.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class BloodSacramentTest extends SpellTestBase {
    /**
     * Setting min and max damage both to 10 removes the random roll.
     */
    private static Example fixedDamageWorld() {
        Example w = world();
        save(w, "blood_sacrament_template", "minDamage", "10");
        save(w, "blood_sacrament_template", "maxDamage", "10");
        return w;
    }

    @Test
    void reservesLifeForSixtyTicksThenReleasesAScaledBlast() {
        Example w = fixedDamageWorld();
        w.cast("blood_sacrament_template");
        // The drain runs at 0.1 per tick: 19.9 after the cast and 14.1 after 58 more ticks.
        assertEquals(19.9f, hp(w.caster), 1e-4);
        w.tick(58);
        assertEquals(14.1f, hp(w.caster), 1e-3);
        assertEquals(20f, hp(w.zombies.get(0)));
        w.tick(1);
        // On the next tick the blast releases 14.8 to zombie 0 only, and the caster, now at 14,
        // gains 2% of it.
        assertEquals(20f - 14.8f, hp(w.zombies.get(0)), 1e-3);
        assertEquals(20f, hp(w.zombies.get(1)));
        assertEquals(14f + 0.02f * 14.8f, hp(w.caster), 1e-3);
    }

    @Test
    void castAtTheHealthFloorReleasesAtOnceUnscaled() {
        Example w = fixedDamageWorld();
        Zombie near = zombie(w, 0, 0, 1.5);
        // At 1 health there is nothing to drain, so the unscaled 10 hits the zombie at 1.5 and not
        // the one at 3, and the caster gains 2%: 1.2.
        w.caster.m_21153_(1f);
        w.cast("blood_sacrament_template");
        assertEquals(10f, hp(near));
        assertEquals(20f, hp(w.zombies.get(0)));
        assertEquals(1.2f, hp(w.caster), 1e-4);
    }
}
