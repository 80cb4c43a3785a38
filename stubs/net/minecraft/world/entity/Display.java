// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Display extends Entity {
    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    @Override protected void m_8097_() { }

    public static class BlockDisplay extends Display {
        private BlockState blockState = Blocks.f_50016_.m_49966_();

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        /** setBlockState: private in the game, opened by the mod's META-INF/accesstransformer.cfg. */
        public void m_269329_(BlockState state) { this.blockState = state; }

        public BlockState m_269134_() { return blockState; }

        @Override public String toString() { return super.toString() + " " + blockState; }
    }
}
