/*
 * Casts the_colony_template in two ways. A shot into the ground spawns a bug zombie, found through
 * m_6162_, with a BlockDisplay riding above it; the bug targets a zombie near the caster and both
 * bug and display expire after bugMaxLifetimeTicks. A direct hit on a zombie deals damage and
 * leaves no bug behind.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;

import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class TheColonyTest extends SpellTestBase {

    @Test
    void aGroundHitSpawnsABugThatTargetsAZombieNearTheCaster() {
        Example w = world();
        // bugMaxLifetimeTicks 20 makes the bug and its display expire by tick 23.
        save(w, "the_colony_template", "bugMaxLifetimeTicks", "20");
        // Rotating the caster with m_146922_(90f) and m_146926_(60f) sends the shot into the
        // ground instead of a zombie, which is what spawns a bug.
        w.caster.m_146922_(90f);
        w.caster.m_146926_(60f);
        w.cast("the_colony_template");
        w.tick(3);
        Zombie bug = (Zombie) w.level.entities().stream().filter(e -> e instanceof Zombie z && z.m_6162_())
                .findFirst().orElseThrow();
        Display.BlockDisplay display = (Display.BlockDisplay) w.level.entities().stream()
                .filter(e -> e instanceof Display.BlockDisplay).findFirst().orElseThrow();
        // The bug targets zombie 0. The display shows minecraft:iron_block and sits 0.55 above the
        // bug's Y.
        assertEquals(w.zombies.get(0), bug.m_5448_());
        assertEquals("minecraft:iron_block", display.m_269134_().toString());
        assertEquals(bug.m_20186_() + 0.55, display.m_20186_(), 1e-6);
        w.tick(20);
        assertTrue(bug.m_213877_() && display.m_213877_());
        // The bug and display are gone, and none of the default zombies lost health during the
        // bug's life.
        assertEquals(List.of(20f, 20f, 20f), w.zombies.stream().map(SpellTestBase::hp).toList());
    }

    @Test
    void aDirectHitExplodesWithoutABug() {
        Example w = world();
        w.cast("the_colony_template");
        w.tick(5);
        // Facing the default way, the shot hits zombie 0 for 12 (20 to 8). Only four entities
        // remain, so no bug or display was left.
        assertEquals(8f, hp(w.zombies.get(0)));
        List<Entity> left = w.level.entities();
        assertEquals(4, left.size());
    }
}
