/*
 * Checks that casting taunt_template makes mobs within ten blocks target the caster, and that
 * particles are spawned. The second test saves unknown particle ids and expects the taunt to work
 * with no particles at all.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import org.junit.jupiter.api.Test;

class TauntTest extends SpellTestBase {
    private static final String SPELL = "taunt_template";

    @Test
    void mobsWithinTenBlocksTargetTheCaster() {
        Example w = world();
        // This zombie at (7.5, 0, 7.5) is the square root of 112.5, about 10.6 blocks away, which
        // is beyond ten, so it keeps no target.
        var corner = zombie(w, 7.5, 0, 7.5);
        w.cast(SPELL);
        for (var z : w.zombies) assertEquals(w.caster, z.m_5448_());
        assertNull(corner.m_5448_());
        // Particle counts, summed over every spawn call, come to 24.
        assertEquals(24, w.level.particles().stream().mapToInt(p -> p.count()).sum());
    }

    @Test
    void unknownParticleStillTaunts() {
        Example w = world();
        // Both particle keys are set to an unknown id. No particles spawn, but zombie 2 is still
        // taunted.
        save(w, SPELL, "particle", "minecraft:no_such_particle");
        save(w, SPELL, "spellmaker_particleSlot1", "minecraft:no_such_particle");
        w.cast(SPELL);
        assertEquals(0, w.level.particles().size());
        assertEquals(w.caster, w.zombies.get(2).m_5448_());
    }
}
