// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;

    public Attribute(String descriptionId, double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double m_22082_() { return defaultValue; }
}
