package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Casting Recall a second time (within {@code anchorExpiryTicks} of the first)
 * returns the caster to the exact position they marked with the first cast.
 * Anchors are kept in a static, in-memory {@link ConcurrentHashMap} keyed by
 * the caster's UUID rather than in the template instance.
 *
 * <p>The anchor is keyed purely by UUID, not by which bound spell placed it,
 * so different bound Recall spells share one anchor. Expired or
 * cross-dimension entries are replaced by a fresh anchor at the current spot.</p>
 */
public class RecallSpellTemplate implements SpellMakerTemplate {

    private record Anchor(ResourceLocation dimension, Vec3 pos, long setAtTick) {}

    /**
     * The map is static, so anchors are shared by every instance of this template. They exist only
     * in memory.
     */
    private static final Map<UUID, Anchor> ANCHORS = new ConcurrentHashMap<>();

    @Override
    public String id() {
        return "recall";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.MOVEMENT;
    }

    @Override
    public String displayName() {
        return "Recall";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:portal", "Particle"),
                ParamDef.intParam("anchorExpiryTicks", 1200, "How Long an Anchor Stays Usable (ticks)")));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:portal"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }

        ResourceLocation dimension = level.m_46472_().m_135782_();
        long now = level.m_46467_();
        // At least 1 tick, so a fresh anchor is usable on a later tick.
        int expiryTicks = Math.max(1, values.getInt("anchorExpiryTicks", 1200));
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:portal"));

        Anchor anchor = ANCHORS.get(caster.m_20148_());
        // The anchor is usable only in the same dimension and within expiryTicks, counted
        // inclusively. One set at tick 1000 with the default 1200 still works at tick 2200.
        boolean anchorUsable = anchor != null
                && anchor.dimension().equals(dimension)
                && now - anchor.setAtTick() <= expiryTicks;

        if (anchorUsable) {
            if (particle != null) {
                SpellMakerUtil.sendParticleBurst(level, caster.m_20185_(), caster.m_20186_() + 1.0,
                        caster.m_20189_(), values, particle);
            }

            // The departure burst is sent before teleporting and the arrival burst after, so one
            // plays at each end.
            caster.m_6021_(anchor.pos().f_82479_, anchor.pos().f_82480_, anchor.pos().f_82481_);

            if (particle != null) {
                SpellMakerUtil.sendParticleBurst(level, anchor.pos().f_82479_, anchor.pos().f_82480_ + 1.0,
                        anchor.pos().f_82481_, values, particle);
            }
            // The anchor is removed after a successful recall, so the next cast sets a new one
            // instead of recalling again.
            ANCHORS.remove(caster.m_20148_());
        } else {
            // put overwrites any stored anchor, so the expiry clock restarts from the current
            // tick.
            ANCHORS.put(caster.m_20148_(), new Anchor(dimension, caster.m_20182_(), now));

            if (particle != null) {
                SpellMakerUtil.sendParticleBurst(level, caster.m_20185_(), caster.m_20186_() + 0.2,
                        caster.m_20189_(), values, particle);
            }
        }
    }
}
