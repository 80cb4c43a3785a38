/*
 * Casts the bridge walker template over a one-block gap cut into the floor and checks where planks
 * fill it, when they revert to air and that plankWidth is clamped to at most 5.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class BridgeWalkerTest extends SpellTestBase {
    /**
     * AIR and PLANK are the block states compared against each cell of the gap row.
     */
    private static final BlockState AIR = Blocks.f_50016_.m_49966_();
    private static final BlockState PLANK = Blocks.f_50705_.m_49966_();

    private static Example worldWithGapAhead() {
        Example w = world();
        // This clears the floor row at y -1, z 1 from x -3 to 3, the cells directly ahead of the
        // caster.
        for (int x = -3; x <= 3; x++) w.level.m_7731_(new BlockPos(x, -1, 1), AIR, 3);
        return w;
    }

    /**
     * Reads the floor cell at y -1 for the given x and z.
     */
    private static BlockState at(Example w, int x, int z) {
        return w.level.m_8055_(new BlockPos(x, -1, z));
    }

    @Test
    void bridgesTheGapAheadAndRevertsAfterTheLifetime() {
        Example w = worldWithGapAhead();
        w.cast("bridge_walker_template");
        // The default width fills x -1 to 1 only; x 2 stays air and the caster's own floor cell is
        // left unchanged.
        for (int x = -1; x <= 1; x++) assertEquals(PLANK, at(w, x, 1));
        assertEquals(AIR, at(w, 2, 1));
        assertEquals(Blocks.f_50069_.m_49966_(), at(w, 0, 0));
        // Planks last 40 ticks: still present at 39, air at 40, then placed again two ticks later
        // because the gap is still ahead.
        w.tick(39);
        assertEquals(PLANK, at(w, 0, 1));
        w.tick(1);
        assertEquals(AIR, at(w, 0, 1));
        w.tick(2);
        assertEquals(PLANK, at(w, 0, 1));
    }

    @Test
    void aWidthOverFiveIsClampedToFive() {
        Example w = worldWithGapAhead();
        // A width of 9 behaves as 5, covering x -2 to 2 and leaving x 3 and -3 empty.
        save(w, "bridge_walker_template", "plankWidth", "9");
        w.cast("bridge_walker_template");
        for (int x = -2; x <= 2; x++) assertEquals(PLANK, at(w, x, 1));
        assertEquals(AIR, at(w, -3, 1));
        assertEquals(AIR, at(w, 3, 1));
    }
}
