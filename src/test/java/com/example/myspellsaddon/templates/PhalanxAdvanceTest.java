/*
 * Casts the phalanx advance template and inspects the wall of falling-block props it raises. It
 * also checks the zombie the wall strikes and the caster's own velocity. The first zombie takes 4
 * damage and is shoved forward and up, while the caster moves forward at 0.4. The props live
 * exactly 40 ticks. A saved width of 100 points yields 18 props, nine columns of two.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;

import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class PhalanxAdvanceTest extends SpellTestBase {

    /**
     * Skips removed entities and asserts that each prop holds the default state of f_50075_. It
     * returns positions as x,y,z strings in entity-list order.
     */
    private static List<String> props(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_())
                .peek(e -> assertEquals(Blocks.f_50075_.m_49966_(), ((FallingBlockEntity) e).m_31980_()))
                .map(e -> e.m_20185_() + "," + e.m_20186_() + "," + e.m_20189_()).toList();
    }

    /**
     * Flattens a vector so that assertArrayEquals can compare it with a tolerance.
     */
    private static double[] xyz(Vec3 v) {
        return new double[]{v.f_82479_, v.f_82480_, v.f_82481_};
    }

    @Test
    void wallTwoAheadHitsAndShovesTheZombieWhileTheCasterAdvances() {
        Example w = world();
        w.cast("phalanx_advance_template");
        assertEquals(List.of(16f, 20f, 20f), w.zombies.stream().map(SpellTestBase::hp).toList());
        assertArrayEquals(new double[]{0, 0.1, 0.6}, xyz(w.zombies.get(0).m_20184_()), 1e-6);
        assertArrayEquals(new double[]{0, 0, 0.4}, xyz(w.caster.m_20184_()), 1e-6);
        assertTrue(w.caster.f_19864_);
        // Five columns of two layers stand at z = 2.5. x = 0.5 appears twice, so overlapping
        // points each get their own prop.
        assertEquals(List.of("1.5,0.0,2.5", "1.5,1.0,2.5", "0.5,0.0,2.5", "0.5,1.0,2.5", "0.5,0.0,2.5",
                "0.5,1.0,2.5", "-0.5,0.0,2.5", "-0.5,1.0,2.5", "-1.5,0.0,2.5", "-1.5,1.0,2.5"), props(w));
        w.tick(39);
        assertEquals(10, props(w).size());
        w.tick(1);
        // Tick 40 clears all props at once; tick 39 still had the full ten.
        assertEquals(0, props(w).size());
    }

    @Test
    void tooManyWallPointsAreCappedAtNineColumns() {
        Example w = world();
        save(w, "phalanx_advance_template", "wallWidthPoints", "100");
        w.cast("phalanx_advance_template");
        assertEquals(18, props(w).size());
    }
}
