// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    private final UUID id;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID m_22209_() { return id; }

    public double m_22218_() { return amount; }

    public Operation m_22217_() { return operation; }

    public enum Operation { ADDITION, MULTIPLY_TOTAL }
}
