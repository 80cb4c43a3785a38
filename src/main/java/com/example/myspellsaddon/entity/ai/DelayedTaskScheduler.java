package com.example.myspellsaddon.entity.ai;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Runs tasks a number of server ticks later: 1 is the next tick. A task scheduled while tasks run waits for a later
 * tick, so a task that reschedules itself with 1 runs once a tick. Nothing cancels a task.
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DelayedTaskScheduler {
    private DelayedTaskScheduler() {
    }

    private static final Queue SERVER = new Queue();

    public static void schedule(Runnable task, int delayTicks) {
        SERVER.schedule(task, delayTicks);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) SERVER.tick();
    }

    /** Tasks by the tick they are due on, counted by the ticks it is given. */
    public static final class Queue {
        private record Task(Runnable task, long dueTick) {
        }

        private final List<Task> tasks = new ArrayList<>();
        private long tick;

        public synchronized void schedule(Runnable task, int delayTicks) {
            tasks.add(new Task(task, tick + delayTicks));
        }

        /** Moves on one tick and runs the tasks due by then, in the order they were scheduled. */
        public void tick() {
            List<Task> due = new ArrayList<>();
            synchronized (this) {
                tick++;
                tasks.removeIf(t -> t.dueTick() <= tick && due.add(t));
            }
            for (Task t : due) t.task().run();
        }
    }
}
