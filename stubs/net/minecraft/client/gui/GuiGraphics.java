// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

/** Records what is drawn, one line a call, instead of rendering it. */
public class GuiGraphics {
    private final List<String> drawn = new ArrayList<>();

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        drawn.add(String.format("fill %d,%d..%d,%d #%08X", x1, y1, x2, y2, color));
    }

    /** drawString */
    public int m_280488_(Font font, String text, int x, int y, int color) {
        drawn.add(String.format("text %d,%d \"%s\"", x, y, text));
        return x + font.m_92895_(text);
    }

    public List<String> drawn() { return drawn; }
}
