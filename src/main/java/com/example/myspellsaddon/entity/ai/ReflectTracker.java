package com.example.myspellsaddon.entity.ai;

import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Reflection wards: while a ward lasts, its share of the damage the caster takes from an attacker is dealt back to
 * that attacker, as evocation damage from the caster. The caster still takes the whole hit.
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ReflectTracker {
    private ReflectTracker() {
    }

    private record Ward(float percent, long endTime) {
    }

    /** One ward per caster; applying again replaces the earlier ward. */
    private static final Map<UUID, Ward> WARDS = new ConcurrentHashMap<>();

    /** Set while reflected damage is dealt, so a reflection is never reflected again (two warded foes). */
    private static boolean reflecting;

    public static void apply(LivingEntity caster, float percent, int durationTicks) {
        WARDS.put(caster.m_20148_(), new Ward(percent, caster.m_9236_().m_46467_() + durationTicks));
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (reflecting) return;
        LivingEntity caster = event.getEntity();
        Ward ward = WARDS.get(caster.m_20148_());
        if (ward == null) return;
        if (caster.m_9236_().m_46467_() >= ward.endTime()) {
            WARDS.remove(caster.m_20148_());
            return;
        }
        Entity source = event.getSource().m_7639_();
        float reflected = event.getAmount() * ward.percent();
        if (!(source instanceof LivingEntity attacker) || attacker == caster || !attacker.m_6084_()
                || reflected <= 0f || !(caster.m_9236_() instanceof ServerLevel level)) return;
        reflecting = true;
        try {
            attacker.m_6469_(SpellMakerUtil.resolveDamageSource(level, caster, caster, null), reflected);
        } finally {
            reflecting = false;
        }
    }
}
