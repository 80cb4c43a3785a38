package com.example.myspellsaddon.entity.ai;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Curse marks: while a mark lasts, damage its entity takes is multiplied. */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CurseMarkTracker {
    private CurseMarkTracker() {
    }

    private record Mark(float multiplier, long endTime) {
    }

    /** One mark per entity; marking again replaces the earlier mark. */
    private static final Map<UUID, Mark> MARKS = new ConcurrentHashMap<>();

    /** The mark holds from now until durationTicks of the target's level time have passed. */
    public static void apply(LivingEntity target, float multiplier, int durationTicks) {
        MARKS.put(target.m_20148_(), new Mark(multiplier, target.m_9236_().m_46467_() + durationTicks));
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        Mark mark = MARKS.get(entity.m_20148_());
        if (mark == null) return;
        if (entity.m_9236_().m_46467_() >= mark.endTime()) {
            MARKS.remove(entity.m_20148_());
            return;
        }
        event.setAmount(event.getAmount() * mark.multiplier());
    }
}
