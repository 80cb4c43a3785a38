package com.example.myspellsaddon.client;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Runs tasks a number of client ticks later, as {@link DelayedTaskScheduler} does on the server: 1 is the next tick.
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientDelayedTaskScheduler {
    private ClientDelayedTaskScheduler() {
    }

    private static final DelayedTaskScheduler.Queue CLIENT = new DelayedTaskScheduler.Queue();

    public static void schedule(Runnable task, int delayTicks) {
        CLIENT.schedule(task, delayTicks);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) CLIENT.tick();
    }
}
