package com.example.myspellsaddon.spellmaker;

import java.util.ArrayList;
import java.util.List;

/**
 * The animations a cast plays, read from the spellmaker_castAnimations param: entries separated by ',', each
 * "id:delayTicks:stopAtTick" (delay and stop may be left out, 0 then). "spin:0:20,stop:30" plays spin at once,
 * stops it at 20 and cancels at 30.
 */
public final class CastAnimationStack {
    private CastAnimationStack() {
    }

    public static final String PARAM = "spellmaker_castAnimations";

    public record Entry(String animationId, int delayTicks, int stopAtTick) {
    }

    /** The entries in order; an entry without an id, or with a number that does not parse, is left out. */
    public static List<Entry> entries(ParamValues values) {
        List<Entry> entries = new ArrayList<>();
        for (String part : values.getString(PARAM, "").split(",")) {
            String[] fields = part.trim().split(":");
            if (fields[0].isBlank() || fields.length > 3) continue;
            try {
                int delay = fields.length > 1 ? Integer.parseInt(fields[1].trim()) : 0;
                int stop = fields.length > 2 ? Integer.parseInt(fields[2].trim()) : 0;
                entries.add(new Entry(fields[0].trim(), delay, stop));
            } catch (NumberFormatException e) {
                // not an entry
            }
        }
        return entries;
    }

    /** The id of the animation that starts the cast, or null for an empty stack. */
    public static String firstAnimationId(ParamValues values) {
        List<Entry> entries = entries(values);
        return entries.isEmpty() ? null : entries.get(0).animationId();
    }
}
