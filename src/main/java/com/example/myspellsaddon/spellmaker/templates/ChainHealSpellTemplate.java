/*
 * Heals the caster, then builds a chain from entity to entity: each step finds the closest living
 * entity within jumpRange of the last one healed that has not been healed yet, scales the heal by
 * falloff, draws a particle line to it and heals it. cast drives the loop, healAndShow applies one
 * heal plus a burst, and nearestUnvisited runs the search against the visited list that cast
 * keeps, which stops the chain from looping back onto anyone.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Heals the caster, then jumps to the nearest not-yet-healed entity within range, each jump healing
 * less than the last by the falloff factor. Stops when no such entity is in range or the jump count runs out.
 */
public class ChainHealSpellTemplate implements SpellMakerTemplate {

    private static final int MAX_JUMPS = 12;

    @Override public String id() { return "chain_heal"; }
    @Override public TemplateCategory category() { return TemplateCategory.UTILITY; }
    @Override public String displayName() { return "Chain Heal"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:heart", "Particle"),
                ParamDef.floatParam("healAmount", 10f, "Base Heal Amount"),
                ParamDef.intParam("jumpCount", 4, "Jump Count"),
                ParamDef.floatParam("jumpRange", 8f, "Jump Range"),
                ParamDef.floatParam("falloff", 0.75f, "Heal Falloff Per Jump")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:heart"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        float healAmount = values.getFloat("healAmount", 10f);
        // Clamped into 0..MAX_JUMPS, so 20 gives 12 jumps and -3 gives none; the caster is still
        // healed once either way.
        int jumpCount = Math.min(MAX_JUMPS, Math.max(0, values.getInt("jumpCount", 4)));
        float jumpRange = values.getFloat("jumpRange", 8f);
        float falloff = values.getFloat("falloff", 0.75f);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:heart"));

        List<LivingEntity> visited = new ArrayList<>();
        visited.add(caster); // never re-heal the caster via the chain
        LivingEntity current = caster;
        Vec3 currentPos = caster.m_20182_();
        // currentHeal is scaled before each jump's heal, so with the defaults 10 and 0.75 the
        // caster gets 10, then the chain gives 7.5, 5.625, 4.21875 and 3.1640625 over four jumps.
        float currentHeal = healAmount;

        healAndShow(level, values, current, currentHeal, particle);

        // Ends early when the search returns null; each search starts from the last healed
        // entity's position, so the chain can reach well past jumpRange from the caster.
        for (int i = 0; i < jumpCount; i++) {
            LivingEntity next = nearestUnvisited(level, currentPos, jumpRange, caster, visited);
            if (next == null) break;
            currentHeal *= falloff;
            if (particle != null) {
                SpellMakerUtil.spawnParticleLine(level, particle, currentPos, next.m_20182_(), 8);
            }
            healAndShow(level, values, next, currentHeal, particle);
            // Added after healing so the next search skips this entity; without it the two nearest
            // entities could pass heals back and forth.
            visited.add(next);
            currentPos = next.m_20182_();
        }
    }

    private void healAndShow(ServerLevel level, ParamValues values, LivingEntity target, float amount, ParticleOptions particle) {
        // Zero or negative amounts skip the heal but still show the burst.
        if (amount > 0) target.m_5634_(amount);
        if (particle != null) {
            // Burst is placed at the target's mid-body height.
            SpellMakerUtil.sendParticleBurst(level, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), values, particle);
        }
    }

    private LivingEntity nearestUnvisited(ServerLevel level, Vec3 origin, double radius, LivingEntity caster, List<LivingEntity> visited) {
        LivingEntity nearest = null;
        double nearestDistSqr = Double.MAX_VALUE;
        // Linear scan that keeps the smallest squared distance; on a tie the first candidate wins
        // because the comparison is strict. Returns null when every candidate is visited or none
        // is in range.
        for (LivingEntity candidate : SpellMakerUtil.gatherInRadius(level, origin, radius, caster)) {
            if (visited.contains(candidate)) continue;
            double distSqr = candidate.m_20182_().m_82557_(origin);
            if (distSqr < nearestDistSqr) {
                nearestDistSqr = distSqr;
                nearest = candidate;
            }
        }
        return nearest;
    }
}
