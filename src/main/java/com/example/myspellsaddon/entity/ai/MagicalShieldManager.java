/*
 * Gives entities a magical shield that turns part of each incoming hit into a mana cost. The
 * shield state is kept per entity UUID in a concurrent map. activate stores a clamped state and
 * replaces any earlier one, and deactivate removes it only if the stored state is still the
 * caller's. onLivingHurt reads the map on every hurt event and lowers the damage by as much as the
 * victim's mana can pay for.
 */
package com.example.myspellsaddon.entity.ai;

import io.redspace.ironsspellbooks.api.magic.MagicData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MagicalShieldManager {
    private MagicalShieldManager() {
    }

    /**
     * absorbPercent is the share of each hit to absorb, clamped to 0..1 by activate.
     * manaCostPerDamage is the mana paid per absorbed point, and zero makes absorption free.
     */
    public record ShieldState(float absorbPercent, float manaCostPerDamage) {
    }

    /**
     * Concurrent map because activation, deactivation and hurt events may touch it from different
     * call sites. An entry stays until deactivate removes it, even once the mana runs out.
     */
    private static final Map<UUID, ShieldState> ACTIVE_SHIELDS = new ConcurrentHashMap<>();

    /**
     * For example, absorbPercent 1.7 is stored as 1.0 and a cost of -2 is stored as 0, which makes
     * absorption free.
     */
    public static ShieldState activate(LivingEntity caster, float absorbPercent, float manaCostPerDamage) {
        ShieldState shield = new ShieldState(
                Math.max(0f, Math.min(1f, absorbPercent)),
                Math.max(0f, manaCostPerDamage));
        ACTIVE_SHIELDS.put(caster.m_20148_(), shield);
        return shield;
    }

    /** Removes the caster's shield only while it is still this one, so a later activation stays. */
    public static void deactivate(LivingEntity caster, ShieldState shield) {
        // The == test compares identity, not record equality, so a newer shield with the same
        // values is still kept.
        ACTIVE_SHIELDS.computeIfPresent(caster.m_20148_(), (id, active) -> active == shield ? null : active);
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        ShieldState state = ACTIVE_SHIELDS.get(event.getEntity().m_20148_());
        if (state == null) {
            return;
        }
        if (state.absorbPercent() <= 0f || event.getAmount() <= 0f) {
            return;
        }

        LivingEntity entity = event.getEntity();
        MagicData magicData;
        // Entities whose magic data can't be read, because the call throws or returns null, take
        // full damage.
        try {
            magicData = MagicData.getPlayerMagicData(entity);
        } catch (RuntimeException e) {
            return;
        }
        if (magicData == null) {
            return;
        }

        // Example: a hit of 10 with absorbPercent 0.5 and cost 2 requests 5 absorbed for 10 mana.
        // With only 6 mana, 6 is spent, 3 is absorbed and the hit drops to 7.
        float requestedAbsorb = event.getAmount() * state.absorbPercent();
        float manaCost = state.manaCostPerDamage() > 0f ? requestedAbsorb * state.manaCostPerDamage() : 0f;
        float availableMana = magicData.getMana();
        float spentMana = Math.min(manaCost, availableMana);
        // Free shields skip the mana cap and always absorb the full requested share.
        float actualAbsorb = state.manaCostPerDamage() > 0f
                ? spentMana / state.manaCostPerDamage()
                : requestedAbsorb;

        if (actualAbsorb <= 0f) {
            return;
        }

        if (spentMana > 0f) {
            magicData.addMana(-spentMana);
        }
        event.setAmount(Math.max(0f, event.getAmount() - actualAbsorb));
    }
}
