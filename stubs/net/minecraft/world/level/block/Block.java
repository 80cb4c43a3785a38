// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.world.level.block;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class Block {
    private final BlockState defaultState;

    public Block(boolean solid) {
        this.defaultState = new BlockState(this, solid);
    }

    /** byItem: the block an item places, air for an item with no block form. */
    public static Block m_49814_(Item item) {
        return item instanceof BlockItem blockItem ? blockItem.m_40614_() : Blocks.f_50016_;
    }

    public BlockState m_49966_() { return defaultState; }

    @Override public String toString() { return String.valueOf(ForgeRegistries.BLOCKS.getKey(this)); }
}
