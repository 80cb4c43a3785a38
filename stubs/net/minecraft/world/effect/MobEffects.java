// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffects {
    public static final MobEffect f_19596_ = get("speed");
    public static final MobEffect f_19597_ = get("slowness");
    public static final MobEffect f_19599_ = get("mining_fatigue");
    public static final MobEffect f_19604_ = get("nausea");
    public static final MobEffect f_19606_ = get("resistance");
    public static final MobEffect f_19607_ = get("fire_resistance");
    public static final MobEffect f_19609_ = get("invisibility");
    public static final MobEffect f_19610_ = get("blindness");
    public static final MobEffect f_19613_ = get("weakness");
    public static final MobEffect f_19614_ = get("poison");
    public static final MobEffect f_19615_ = get("wither");
    public static final MobEffect f_19617_ = get("absorption");
    public static final MobEffect f_216964_ = get("darkness");

    private static MobEffect get(String id) {
        return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("minecraft", id));
    }
}
