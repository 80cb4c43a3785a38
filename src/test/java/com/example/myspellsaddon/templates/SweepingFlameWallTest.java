/*
 * Casts sweeping_flame_wall_template and lists the live falling-block props in spawn order. A wall
 * of columns along the look direction appears on cast, and a new copy is spawned one block
 * sideways every two ticks. Zombie health records the burns. The second test saves oversized
 * column count and height values and expects both capped.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import java.util.List;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class SweepingFlameWallTest extends SpellTestBase {
    private static final String SPELL = "sweeping_flame_wall_template";

    /**
     * Live falling blocks in spawn order. Index 0 is the first prop of the wall placed on cast,
     * and index 14 is the first prop of the next step.
     */
    private static List<FallingBlockEntity> props(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_())
                .map(e -> (FallingBlockEntity) e).toList();
    }

    @Test
    void wallAlongTheLookSweepsSidewaysBurningWhatItCrossesEveryTwoTicks() {
        Example w = world();
        Zombie aside = zombie(w, -5, 0, 6);
        w.cast(SPELL);
        // There are 14 props per step. The wall on cast starts at x 0.5, z 1.5. Two ticks later,
        // 28 are live and the new set starts at x -0.5.
        assertEquals(14, props(w).size());
        assertEquals(0.5, props(w).get(0).m_20185_());
        assertEquals(1.5, props(w).get(0).m_20189_());
        // The cast burns each default zombie for 3. The zombie at x -5 is untouched until the
        // sweep reaches it, and reads 17 by tick 22.
        assertEquals(List.of(17f, 17f, 17f), w.zombies.stream().map(SpellTestBase::hp).toList());
        assertEquals(20f, hp(aside));
        w.tick(2);
        assertEquals(28, props(w).size());
        assertEquals(-0.5, props(w).get(14).m_20185_());
        assertEquals(14f, hp(w.zombies.get(1)));
        w.tick(10);
        // Zombie 1 goes from 17 on cast to 14 at tick 2 and 2 at tick 12. By tick 82 every prop is
        // gone.
        assertEquals(2f, hp(w.zombies.get(1)));
        assertEquals(20f, hp(aside));
        w.tick(10);
        assertEquals(17f, hp(aside));
        w.tick(60);
        assertEquals(0, props(w).size());
    }

    @Test
    void columnCountAndHeightAreCapped() {
        Example w = world();
        save(w, SPELL, "wallPointCount", "50");
        save(w, SPELL, "wallHeight", "9");
        w.cast(SPELL);
        // wallPointCount 50 and wallHeight 9 are saved, and 13 times 5, which is 65 props, are
        // expected, so both values are capped.
        assertEquals(13 * 5, props(w).size());
    }
}
