/*
 * Tests a beam. With a block at (0, 1, 8), the beam takes 7 from every zombie and the wall hit
 * takes a further 8 from the second and third, while the caster stays at 20. A collisionThickness
 * of -1 is raised so that every zombie still takes 7.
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

class GradientLanceTest extends SpellTestBase {
    private static final String SPELL = "gradient_lance_template";

    @Test
    void beamPiercesEveryoneAndWallHitBursts() {
        Example w = world();
        List<Zombie> z = w.zombies;
        // Places the block at (0, 1, 8) with flag 3 so the beam has a wall to strike.
        w.level.m_7731_(new BlockPos(0, 1, 8), Blocks.f_50069_.m_49966_(), 3);
        w.cast(SPELL);
        assertEquals(13f, hp(z.get(0)));
        assertEquals(5f, hp(z.get(1)));
        assertEquals(5f, hp(z.get(2)));
        assertEquals(20f, hp(w.caster));
    }

    @Test
    void negativeThicknessIsFlooredSoTheBeamStillHits() {
        Example w = world();
        save(w, SPELL, "collisionThickness", "-1");
        w.cast(SPELL);
        // No block is placed here, so the 13 comes from the beam alone.
        for (Zombie z : w.zombies) assertEquals(13f, hp(z));
    }
}
