/*
 * Checks when DelayedTaskScheduler runs tasks against the level clock, including tasks scheduled
 * from inside a running task.
 */
package com.example.myspellsaddon.entity.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DelayedTaskSchedulerTest extends SpellTestBase {

    @Test
    void tasksRunOnTheirTickAndRescheduledOnesOnALaterOne() {
        Example w = world();
        List<String> ran = new ArrayList<>();
        DelayedTaskScheduler.schedule(() -> ran.add("b@" + w.level.m_46467_()), 2);
        DelayedTaskScheduler.schedule(() -> {
            ran.add("a@" + w.level.m_46467_());
            DelayedTaskScheduler.schedule(() -> ran.add("c@" + w.level.m_46467_()), 0);
            DelayedTaskScheduler.schedule(() -> ran.add("d@" + w.level.m_46467_()), 1);
        }, 1);
        assertEquals(List.of(), ran);
        w.tick(3);
        // Nothing runs at schedule time, a runs at tick 1 and b runs at tick 2. c, asked for with
        // delay 0 from inside a, still waits until tick 2, the same tick as d with delay 1, and
        // both run after b.
        assertEquals(List.of("a@1", "b@2", "c@2", "d@2"), ran);
    }
}
