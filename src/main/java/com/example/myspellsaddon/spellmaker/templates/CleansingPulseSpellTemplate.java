/*
 * Instant-cast spell that, unless a bound-spell override takes the cast, sends a particle burst
 * above the caster. It then strips a fixed set of effects from each player the m_6443_ query
 * returns for a cube around the caster, and can heal them too. params() and cast() use the same
 * keys and defaults, so a change to one must be made in the other.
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
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class CleansingPulseSpellTemplate implements SpellMakerTemplate {

    /**
     * Seven effects are removed from each matched player on every cast. Adding an entry here
     * widens the cleanse and needs no other change.
     */
    private static final MobEffect[] CURED_EFFECTS = {
            MobEffects.f_19614_, MobEffects.f_19615_, MobEffects.f_19613_,
            MobEffects.f_19597_, MobEffects.f_19610_, MobEffects.f_19604_,
            MobEffects.f_19599_
    };

    @Override public String id() {
        return "cleansing_pulse";
    }

    @Override public TemplateCategory category() {
        return TemplateCategory.INSTANT_CAST;
    }

    @Override public String displayName() {
        return "Cleansing Pulse";
    }

    @Override public List<ParamDef> params() {
        // The list is wrapped in an ArrayList because the List.of result would reject the addAll
        // below.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:end_rod", "Particle"),
                ParamDef.floatParam("radius", 6.0f, "Radius"),
                ParamDef.floatParam("healAmount", 4.0f, "Heal Amount Alongside the Cleanse")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:end_rod"));
        return params;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the override reports true, the cast is treated as handled and none of the pulse
        // below runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }
        // These defaults repeat the ones in params(), so a ParamValues that lacks a key acts like
        // the menu default.
        float radius = values.getFloat("radius", 6.0f);
        float healAmount = values.getFloat("healAmount", 4.0f);

        double cx = caster.m_20185_();
        double cy = caster.m_20186_();
        double cz = caster.m_20189_();

        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:end_rod"));
        if (particle != null) {
            // The burst is placed one block above the caster's y.
            SpellMakerUtil.sendParticleBurst(level, cx, cy + 1.0, cz, values, particle);
        }

        // The search area is an axis-aligned cube, not a sphere. With radius 6 and the caster at
        // (10, 64, -3) it spans (4, 58, -9) to (16, 70, 3), so players near a corner up to about
        // 10.4 blocks away are still reached.
        AABB area = new AABB(cx - radius, cy - radius, cz - radius,
                cx + radius, cy + radius, cz + radius);
        // Only Player instances are gathered, so other mobs are never cleansed or healed. Each
        // candidate must also pass the m_6084_ filter.
        List<Player> players = level.m_6443_(Player.class, area, LivingEntity::m_6084_);
        for (Player player : players) {
            for (MobEffect cured : CURED_EFFECTS) {
                player.m_21195_(cured);
            }
            // A zero or negative heal value skips m_5634_ entirely, while the cleanse above still
            // runs.
            if (healAmount > 0.0f) {
                player.m_5634_(healAmount);
            }
        }
    }

}
