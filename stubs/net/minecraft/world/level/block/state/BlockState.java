// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {
    private final Block block;
    private final boolean solid;

    public BlockState(Block block, boolean solid) {
        this.block = block;
        this.solid = solid;
    }

    public Block m_60734_() { return block; }

    /** isSolid */
    public boolean m_280296_() { return solid; }

    /** isAir */
    public boolean m_60795_() { return block == Blocks.f_50016_; }

    @Override public String toString() { return block.toString(); }
}
