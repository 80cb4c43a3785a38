// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The server's level; it keeps a record of the particles sent. */
public class ServerLevel extends Level {
    public record SentParticles(ParticleOptions particle, double x, double y, double z, int count) {
    }

    private final List<SentParticles> particles = new ArrayList<>();

    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        particles.add(new SentParticles(particle, x, y, z, count));
        return count;
    }

    /** getEntity: the level's entity with this UUID that is not removed, or null. */
    public Entity m_8791_(UUID uuid) {
        return entities().stream().filter(e -> !e.m_213877_() && e.m_20148_().equals(uuid)).findFirst().orElse(null);
    }

    public List<SentParticles> particles() { return Collections.unmodifiableList(particles); }
}
