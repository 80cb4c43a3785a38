// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Each constant is looked up by its minecraft id in the Forge block registry when the class loads,
 * whereas the game's own class creates and registers every block itself.
 */
public class Blocks {
    public static final Block f_50016_ = get("air");
    public static final Block f_50069_ = get("stone");
    public static final Block f_152490_ = get("amethyst_block");
    public static final Block f_152544_ = get("moss_block");
    public static final Block f_152550_ = get("deepslate");
    public static final Block f_152551_ = get("cobbled_deepslate");
    public static final Block f_220864_ = get("mud");
    public static final Block f_49993_ = get("red_sand");
    public static final Block f_49994_ = get("gravel");
    public static final Block f_50033_ = get("cobweb");
    public static final Block f_50062_ = get("sandstone");
    public static final Block f_50075_ = get("iron_block");
    public static final Block f_50080_ = get("obsidian");
    public static final Block f_50135_ = get("soul_sand");
    public static final Block f_50136_ = get("soul_soil");
    public static final Block f_50222_ = get("stone_bricks");
    public static final Block f_50259_ = get("end_stone");
    public static final Block f_50333_ = get("quartz_block");
    public static final Block f_50334_ = get("andesite");
    public static final Block f_50354_ = get("packed_ice");
    public static final Block f_50378_ = get("prismarine_bricks");
    public static final Block f_50450_ = get("magma_block");
    public static final Block f_50568_ = get("blue_ice");
    public static final Block f_50652_ = get("cobblestone");
    public static final Block f_50705_ = get("oak_planks");
    public static final Block f_50719_ = get("honey_block");
    public static final Block f_50723_ = get("crying_obsidian");

    private static Block get(String id) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", id));
    }
}
