// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package io.redspace.ironsspellbooks.api.magic;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

/** Each living entity's mana, kept by its UUID; an entity starts with none. */
public class MagicData {
    private static final Map<UUID, MagicData> BY_ENTITY = new ConcurrentHashMap<>();
    private float mana;

    public static MagicData getPlayerMagicData(LivingEntity entity) {
        return BY_ENTITY.computeIfAbsent(entity.m_20148_(), id -> new MagicData());
    }

    public float getMana() { return mana; }

    public void setMana(float mana) { this.mana = mana; }

    public void addMana(float amount) { this.mana += amount; }
}
