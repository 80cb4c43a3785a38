/*
 * Tests GroundTransformUtil.growHoldRevert on the test world's floor: which blocks it turns into
 * the given state, the ages passed to the pulse callback, and how reverting puts back only what
 * each patch changed, even when patches overlap. The magma helper collects every position that
 * currently holds magma.
 */
package com.example.myspellsaddon.spellmaker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class GroundTransformUtilTest extends SpellTestBase {
    static final BlockState MAGMA = Blocks.f_50450_.m_49966_(), STONE = Blocks.f_50069_.m_49966_();

    static Set<BlockPos> magma(Example w) {
        return w.level.blocks().entrySet().stream().filter(e -> e.getValue() == MAGMA).map(Map.Entry::getKey)
                .collect(Collectors.toSet());
    }

    @Test
    void capsTheNearestFloorBlocksPulsesThenRestores() {
        Example w = world();
        w.level.m_7731_(new BlockPos(1, 0, 0), STONE, 3);
        List<String> pulses = new ArrayList<>();
        GroundTransformUtil.growHoldRevert(w.level, w.caster, new Vec3(0.5, 0, 0.5), 5f, 5, MAGMA, 1, 1, 10, 4,
                (l, c, ctr, r, age) -> pulses.add(age + ":" + r));
        // Five blocks are taken nearest the centre first, one per column at its top block, so at x
        // = 1 the raised stone at y = 0 is changed instead of the floor below it.
        assertEquals(Set.of(new BlockPos(0, -1, 0), new BlockPos(1, 0, 0), new BlockPos(-1, -1, 0),
                new BlockPos(0, -1, 1), new BlockPos(0, -1, -1)), magma(w));
        w.tick(9);
        // Pulses fire at ages 0, 4 and 8 with radius 5, and the blocks hold until tick 10, when
        // every one reverts and the raised stone comes back.
        assertEquals(List.of("0:5.0", "4:5.0", "8:5.0"), pulses);
        assertEquals(5, magma(w).size());
        w.tick(1);
        assertEquals(Set.of(), magma(w));
        assertEquals(STONE, w.level.m_8055_(new BlockPos(1, 0, 0)));
    }

    @Test
    void revertsOnlyBlocksItChangedThatStillHoldItsState() {
        Example w = world();
        BlockPos already = new BlockPos(0, -1, 0), replaced = new BlockPos(1, -1, 0);
        w.level.m_7731_(already, MAGMA, 3);
        GroundTransformUtil.growHoldRevert(w.level, w.caster, new Vec3(0.5, 0, 0.5), 1.2f, 60, MAGMA, 1, 1, 5, 5,
                (l, c, ctr, r, age) -> { });
        // Radius 1.2 reaches the centre and its four neighbours but not the diagonals at about
        // 1.41, giving five magma blocks, one of which was magma before.
        assertEquals(5, magma(w).size());
        w.level.m_7731_(replaced, Blocks.f_50080_.m_49966_(), 3);
        w.tick(5);
        // Only blocks the patch changed that still hold magma revert, so the pre-existing magma
        // stays and the block placed by hand is left alone.
        assertEquals(Set.of(already), magma(w));
        assertEquals(Blocks.f_50080_, w.level.m_8055_(replaced).m_60734_());
        assertEquals(1681, w.level.blocks().size());
    }

    @Test
    void overlappingPatchesGiveBackTheFloorUnderThemAll() {
        Example w = world();
        BlockState ice = Blocks.f_50568_.m_49966_();
        BlockPos under = new BlockPos(0, -1, 0);
        Vec3 c = new Vec3(0.5, 0, 0.5);
        GroundTransformUtil.growHoldRevert(w.level, w.caster, c, 1f, 60, MAGMA, 1, 1, 10, 10, (l, cs, p, r, a) -> { });
        GroundTransformUtil.growHoldRevert(w.level, w.caster, c, 1f, 60, ice, 1, 1, 5, 10, (l, cs, p, r, a) -> { });
        // The later ice patch sits on top of the magma patch.
        assertEquals(ice, w.level.m_8055_(under));
        w.tick(5);
        // The ice patch ends first and gives back the magma it found, and then the magma patch
        // ends and gives back the stone.
        assertEquals(MAGMA, w.level.m_8055_(under));
        w.tick(5);
        assertEquals(STONE, w.level.m_8055_(under));
    }
}
