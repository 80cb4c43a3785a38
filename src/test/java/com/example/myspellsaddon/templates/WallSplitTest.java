/*
 * Checks the wall split template. The setup turns the caster toward a block wall, and the test
 * asserts the health of two side zombies struck by the split children and of the zombie hit by the
 * returning bolt. A second case sets splitCount to 0.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class WallSplitTest extends SpellTestBase {
    /**
     * Calls m_146922_(180) on the caster and places a 7 by 4 block of f_50069_ at z = -3. It then
     * adds two zombies at x = 1.6 and x = -1.6, both at z = 0.3.
     */
    static List<Zombie> setup(Example w) {
        w.caster.m_146922_(180);
        for (int x = -3; x <= 3; x++) {
            for (int y = 0; y <= 3; y++) w.level.m_7731_(new BlockPos(x, y, -3), Blocks.f_50069_.m_49966_(), 3);
        }
        return List.of(zombie(w, 1.6, 0, 0.3), zombie(w, -1.6, 0, 0.3));
    }

    @Test
    void bounceOffTheWallFansThreeChildrenThenTheBoltHitsBehind() {
        Example w = world();
        List<Zombie> sides = setup(w);
        w.cast("wall_split_template");
        w.tick(3);
        // By tick 3 each side zombie has lost 3, and two ticks later zombies.get(0) has lost 9.
        assertEquals(17f, hp(sides.get(0)));
        assertEquals(17f, hp(sides.get(1)));
        w.tick(2);
        assertEquals(11f, hp(w.zombies.get(0)));
    }

    @Test
    void zeroSplitCountFansOneChildAlongTheReflection() {
        Example w = world();
        List<Zombie> sides = setup(w);
        // With splitCount 0 only one child flies, along the reflection. Neither side zombie is
        // touched, yet zombies.get(0) still drops to 11.
        save(w, "wall_split_template", "splitCount", "0");
        w.cast("wall_split_template");
        w.tick(10);
        assertEquals(20f, hp(sides.get(0)));
        assertEquals(20f, hp(sides.get(1)));
        assertEquals(11f, hp(w.zombies.get(0)));
    }
}
