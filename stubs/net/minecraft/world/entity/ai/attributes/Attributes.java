// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute f_22276_ = new Attribute("generic.max_health", 20.0);
    public static final Attribute f_22278_ = new Attribute("generic.knockback_resistance", 0.0);
    public static final Attribute f_22279_ = new Attribute("generic.movement_speed", 0.1);
    public static final Attribute f_22281_ = new Attribute("generic.attack_damage", 2.0);
}
