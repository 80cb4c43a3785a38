// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos blockPos;
    private final boolean miss;

    public BlockHitResult(Vec3 location, BlockPos blockPos, boolean miss) {
        super(location);
        this.blockPos = blockPos;
        this.miss = miss;
    }

    public BlockPos m_82425_() { return blockPos; }

    @Override public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }
}
