/*
 * Casts the nova cannon template with extra zombies 5 and 15 blocks behind the caster. It then
 * reads health and per-name particle totals. Every zombie in front, plus the one 5 behind, drops
 * from 20 to 14, and the one 15 away is untouched. A saved maximum of zero targets still hits the
 * first zombie.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;

import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class NovaCannonTest extends SpellTestBase {

    /**
     * Matches a particle by its String.valueOf form, so the caller must pass the full namespaced
     * id. The counts of every matching emission are summed.
     */
    private static int sent(Example w, String particle) {
        return w.level.particles().stream().filter(p -> String.valueOf(p.particle()).equals(particle))
                .mapToInt(p -> p.count()).sum();
    }

    @Test
    void tracersHitEveryoneWithinFourteenInAnyDirectionForSix() {
        Example w = world();
        Zombie behind = zombie(w, 0, 0, -5);
        Zombie far = zombie(w, 0, 0, -15);
        w.cast("nova_cannon_template");
        assertEquals(List.of(14f, 14f, 14f), w.zombies.stream().map(SpellTestBase::hp).toList());
        assertEquals(14f, hp(behind));
        assertEquals(20f, hp(far));
        assertEquals(6 + 12 + 20 + 10, sent(w, "minecraft:electric_spark"));
        // This works out to eight crit particles for each of the four zombies that were hit.
        assertEquals(4 * 8, sent(w, "minecraft:crit"));
    }

    @Test
    void zeroMaxTargetsStillFiresOneTracer() {
        Example w = world();
        save(w, "nova_cannon_template", "maxTargets", "0");
        w.cast("nova_cannon_template");
        assertEquals(List.of(14f, 20f, 20f), w.zombies.stream().map(SpellTestBase::hp).toList());
    }
}
