/*
 * Casts the chasing sand cloud template: a cloud that drifts toward its target, hurts and applies
 * an effect to those inside it each pulse, and kicks up falling-block props that expire over time.
 * A negative chase speed keeps the cloud at its spawn point.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class ChasingSandCloudTest extends SpellTestBase {
    /**
     * Lists the FallingBlockEntity props for which m_213877_ returns false, so expired props are
     * not counted.
     */
    private static List<FallingBlockEntity> props(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_())
                .map(e -> (FallingBlockEntity) e).toList();
    }

    @Test
    void driftsOntoItsTargetPulsingAndKickingUpSand() {
        Example w = world();
        List<Zombie> z = w.zombies;
        w.cast("chasing_sand_cloud_template");
        // The cloud spawns over zombies 1 and 2, not zombie 0: each loses 3 and zombie 1 gets an
        // effect lasting 30; four props start on the floor at y 0.
        assertEquals(20f, hp(z.get(0)));
        assertEquals(17f, hp(z.get(1)));
        assertEquals(17f, hp(z.get(2)));
        assertEquals(30, z.get(1).m_21124_(MobEffects.f_19610_).m_19557_());
        assertEquals(4, props(w).size());
        assertEquals(Blocks.f_49993_.m_49966_(), props(w).get(0).m_31980_());
        assertEquals(0.0, props(w).get(0).m_20186_());
        w.tick(10);
        // Ten ticks later only zombie 1 takes another pulse, so the cloud has drifted onto it
        // alone.
        assertEquals(14f, hp(z.get(1)));
        assertEquals(17f, hp(z.get(2)));
        w.tick(10);
        // The props pile up to 32 after 20 ticks and are all gone 107 ticks later.
        assertEquals(32, props(w).size());
        w.tick(107);
        assertEquals(0, props(w).size());
    }

    @Test
    void aNegativeSpeedParksTheCloudAtItsSpawnPoint() {
        Example w = world();
        // With chase speed -1 the cloud stays put, so zombies 1 and 2 lose the same 12 at 1 per
        // pulse and zombie 0 is never touched.
        save(w, "chasing_sand_cloud_template", "chaseSpeed", "-1");
        save(w, "chasing_sand_cloud_template", "damagePerPulse", "1");
        w.cast("chasing_sand_cloud_template");
        w.tick(130);
        assertEquals(8f, hp(w.zombies.get(1)));
        assertEquals(8f, hp(w.zombies.get(2)));
        assertEquals(20f, hp(w.zombies.get(0)));
    }
}
