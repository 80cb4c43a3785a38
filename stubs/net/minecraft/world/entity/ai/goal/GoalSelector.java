// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/** Runs its goals in priority order each tick: a goal starts when it can be used and stops when it can't go on. */
public class GoalSelector {
    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    private final List<Entry> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void m_262460_(Predicate<Goal> filter) {
        goals.removeIf(e -> {
            if (!filter.test(e.goal)) return false;
            if (e.running) e.goal.m_8041_();
            return true;
        });
    }

    /** tick */
    public void m_25373_() {
        for (Entry e : List.copyOf(goals)) {
            if (e.running && !e.goal.m_8045_()) {
                e.running = false;
                e.goal.m_8041_();
            } else if (!e.running && e.goal.m_8036_()) {
                e.running = true;
                e.goal.m_8056_();
            }
            if (e.running) e.goal.m_8037_();
        }
    }
}
