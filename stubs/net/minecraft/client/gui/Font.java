// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.client.gui;

public class Font {
    /** width: six pixels a character in this stand-in. */
    public int m_92895_(String text) { return text.length() * 6; }
}
