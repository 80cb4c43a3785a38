// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.Font;

public class ForgeGui {
    private final Font font = new Font();

    /** getFont */
    public Font m_93082_() { return font; }
}
