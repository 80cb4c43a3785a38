/*
 * Tests epitaph_template in two modes. The default wave deals 1.5 on each tick that a zombie is
 * within one block of the moving front, and leaves MobEffects.f_19597_ with m_19564_ 2 on zombie
 * 2. Charged mode with slugBaseDamage 2 deals 8 to zombie 0 alone.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

class EpitaphTest extends SpellTestBase {
    @Test
    void waveFrontHitsEachZombieOnTheTicksItIsWithinOneBlock() {
        Example w = world();
        w.cast("epitaph_template");
        w.tick(20);
        // front at z = 0.5 + 1.2 t: zombie 1 on t = 1..3, zombie 2 on t = 4, 5, zombie 3 on t = 7, 8
        assertEquals(20f - 3 * 1.5f, hp(w.zombies.get(0)));
        assertEquals(20f - 2 * 1.5f, hp(w.zombies.get(1)));
        assertEquals(20f - 2 * 1.5f, hp(w.zombies.get(2)));
        assertEquals(2, w.zombies.get(2).m_21124_(MobEffects.f_19597_).m_19564_());
    }

    @Test
    void chargedSlugDealsBaseTimesCritToTheFirstZombieOnly() {
        Example w = world();
        save(w, "epitaph_template", "chargedModeEnabled", "true");
        save(w, "epitaph_template", "slugBaseDamage", "2");
        w.cast("epitaph_template");
        w.tick(10);
        // 20 - 2 * 4 means the slug multiplies its base of 2 by 4, and zombie 1 staying at 20
        // shows the slug stops at the first zombie.
        assertEquals(20f - 2 * 4f, hp(w.zombies.get(0)));
        assertEquals(20f, hp(w.zombies.get(1)));
    }
}
