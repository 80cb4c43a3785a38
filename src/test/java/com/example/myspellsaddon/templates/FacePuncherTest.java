/*
 * Checks face_puncher_template. After 3 ticks zombie 0 has lost 15, its m_20184_ has f_82481_ 1.6
 * and f_82480_ 0.3, zombie 1 is untouched and one poof entry marks the explosion. With damage 25,
 * every zombie ends not m_6084_ and no poof appears.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.*;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import org.junit.jupiter.api.Test;

class FacePuncherTest extends SpellTestBase {
    @Test
    void punchKnocksBackThenTheStopPointExplodes() {
        Example w = world();
        w.cast("face_puncher_template");
        w.tick(3);
        // punch 9, then the explosion at (0, 1.62, 3) reaches the zombie's feet 1.62 away
        assertEquals(20f - 9f - 6f, hp(w.zombies.get(0)));
        assertEquals(1.6, w.zombies.get(0).m_20184_().f_82481_, 1e-6);
        // The y value 0.3 is compared with a tighter tolerance than z, so it must come out nearly
        // exact.
        assertEquals(0.3, w.zombies.get(0).m_20184_().f_82480_, 1e-9);
        assertEquals(20f, hp(w.zombies.get(1)));
        assertEquals(1, w.level.particles().stream().filter(p -> p.particle().toString().contains("poof")).count());
    }

    @Test
    void aKillingPunchNeitherExplodesNorStopsTheFist() {
        Example w = world();
        save(w, "face_puncher_template", "damage", "25");
        w.cast("face_puncher_template");
        w.tick(10);
        // All zombies dying shows the fist carries on past a kill; no poof shows that a kill skips
        // the explosion.
        assertTrue(w.zombies.stream().noneMatch(z -> z.m_6084_()));
        assertTrue(w.level.particles().stream().noneMatch(p -> p.particle().toString().contains("poof")));
    }
}
