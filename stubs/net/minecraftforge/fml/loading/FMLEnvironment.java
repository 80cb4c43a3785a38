// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** Which side this run is; the start sets CLIENT for a client with its integrated server. */
    public static Dist dist = Dist.DEDICATED_SERVER;
}
