// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    double m_188500_();

    float m_188501_();

    int m_188503_(int bound);

    /** create(seed): a seeded source, so that a run repeats. */
    static RandomSource m_216335_(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override public double m_188500_() { return random.nextDouble(); }

            @Override public float m_188501_() { return random.nextFloat(); }

            @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        };
    }
}
