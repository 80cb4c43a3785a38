/*
 * Drops the caster and all three zombies to 2 health, casts the moonwell template, and reads
 * health as the pool pulses. By day each pulse heals 2 to the caster and the two nearer zombies,
 * while the farthest zombie stays at 2. At game time 13000 each pulse heals 4.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class MoonwellTest extends SpellTestBase {

    private static List<LivingEntity> hurtAll(Example w) {
        List<LivingEntity> all = List.of(w.caster, w.zombies.get(0), w.zombies.get(1), w.zombies.get(2));
        all.forEach(e -> e.m_21153_(2f));
        return all;
    }

    private static List<Float> hps(List<LivingEntity> all) {
        return all.stream().map(SpellTestBase::hp).toList();
    }

    @Test
    void poolOnTheAimedZombieHealsAllWithinFourEightTimesDoubledAtNight() {
        Example w = world();
        List<LivingEntity> all = hurtAll(w);
        w.cast("moonwell_template");
        // The first pulse lands on the cast itself: 2 + 2 = 4.
        assertEquals(List.of(4f, 4f, 4f, 2f), hps(all));
        w.tick(200);
        // 18 is 2 + 8 × 2, so eight pulses in all: the cast pulse plus seven within 200 ticks.
        assertEquals(List.of(18f, 18f, 18f, 2f), hps(all));

        Example night = world();
        night.level.setGameTime(13000);
        List<LivingEntity> n = hurtAll(night);
        night.cast("moonwell_template");
        night.tick(20);
        // Two pulses of 4 land within 20 ticks: 2 + 4 + 4 = 10.
        assertEquals(List.of(10f, 10f, 10f, 2f), hps(n));
    }

    @Test
    void zeroPulseIntervalIsFlooredToEveryTick() {
        Example w = world();
        save(w, "moonwell_template", "pulseIntervalTicks", "0");
        List<LivingEntity> all = hurtAll(w);
        w.cast("moonwell_template");
        w.tick(1);
        // With the interval floored to one tick, the cast pulse and the next tick's pulse give 2 +
        // 2 + 2 = 6.
        assertEquals(List.of(6f, 6f, 6f, 2f), hps(all));
    }
}
