// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/** Health, attributes, stored effects and equipment; hurt posts LivingHurtEvent, death LivingDeathEvent. */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
    private float health;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        health = m_21233_();
    }

    @Override protected void m_8097_() { }

    public AttributeInstance m_21051_(Attribute attr) {
        return attributes.computeIfAbsent(attr, AttributeInstance::new);
    }

    public float m_21223_() { return health; }

    public float m_21233_() { return (float) m_21051_(Attributes.f_22276_).m_22135_(); }

    public void m_21153_(float hp) { health = Math.max(0f, Math.min(m_21233_(), hp)); }

    public void m_5634_(float amount) {
        if (m_6084_()) m_21153_(health + amount);
    }

    @Override public boolean m_6084_() { return !m_213877_() && health > 0f; }

    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6084_()) return false;
        // Unlike the game, no armor, enchantment or invulnerability-tick reduction applies here,
        // and no LivingAttackEvent is posted first.
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getAmount() <= 0f) return false;
        m_21153_(health - event.getAmount());
        if (health <= 0f) {
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this));
            m_146870_();
        }
        return true;
    }

    public boolean m_7292_(MobEffectInstance inst) {
        // A new instance simply replaces one of the same effect; the game merges them, keeping the
        // stronger amplifier and longer duration, and posts Forge's effect events.
        effects.put(inst.m_19544_(), inst);
        return true;
    }

    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }

    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }

    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }

    public Collection<MobEffectInstance> m_21220_() { return effects.values(); }

    public ItemStack m_6844_(EquipmentSlot slot) { return items.getOrDefault(slot, ItemStack.f_41583_); }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) { items.put(slot, stack); }

    /** tick: the effects tick first, then the entity moves, as in the host (effects in baseTick, moving after). */
    @Override public void m_8119_() {
        for (Iterator<MobEffectInstance> it = effects.values().iterator(); it.hasNext(); ) {
            if (!it.next().m_19552_(this)) it.remove();
        }
        super.m_8119_();
    }
}
