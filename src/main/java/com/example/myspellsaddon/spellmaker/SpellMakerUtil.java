package com.example.myspellsaddon.spellmaker;

import com.example.myspellsaddon.entity.CraftedStrikeCarrierProjectile;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SchoolType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Helpers every template shares: the spell-only params, id lookups, particles, target searches and damage.
 */
public final class SpellMakerUtil {
    private SpellMakerUtil() {
    }

    /** An Iron's spell id; when set, that spell is cast instead of the template. */
    public static final String BOUND_SPELL = "spellmaker_boundSpell";
    /** Extra particle slot keys are this prefix plus the slot number, from 1. */
    public static final String PARTICLE_SLOT = "spellmaker_particleSlot";

    /**
     * Casts the bound spell in place of the template when one is set and known; true then, and the template does
     * nothing else. A blank or unknown id (the none spell) leaves the cast to the template.
     */
    public static boolean tryBoundSpellOverride(ServerLevel level, LivingEntity caster, ParamValues values) {
        String bound = values.getString(BOUND_SPELL, "").trim();
        ResourceLocation id = bound.isEmpty() ? null : ResourceLocation.m_135820_(bound);
        AbstractSpell spell = id == null ? SpellRegistry.none() : SpellRegistry.getSpell(id);
        if (spell == SpellRegistry.none()) return false;
        spell.onCast(level, 1, caster, CastSource.NONE, MagicData.getPlayerMagicData(caster));
        return true;
    }

    /** The params every template shares: the bound spell and the cast animation stack. */
    public static List<ParamDef> spellOnlyParams() {
        return List.of(
                ParamDef.stringParam(BOUND_SPELL, "", "Bound Spell (cast instead of this template)"),
                ParamDef.stringParam(CastAnimationStack.PARAM, "", "Cast Animations (id:delay:stop, ...)"));
    }

    /** Extra particles sent with each burst of the main particle. */
    public static List<ParamDef> particleSlotParams(int extraSlots, String defaultParticleId) {
        List<ParamDef> defs = new ArrayList<>();
        for (int i = 1; i <= extraSlots; i++) {
            defs.add(ParamDef.particleParam(PARTICLE_SLOT + i, defaultParticleId, "Extra Particle " + i));
        }
        return defs;
    }

    /** A burst of the particle at the point, and one of each extra particle slot the values hold. */
    public static void sendParticleBurst(ServerLevel level, double x, double y, double z, ParamValues values,
                                         ParticleOptions particle) {
        level.m_8767_(particle, x, y, z, 12, 0.4, 0.4, 0.4, 0.05);
        for (int i = 1; values.getString(PARTICLE_SLOT + i, null) != null; i++) {
            ResourceLocation id = ResourceLocation.m_135820_(values.getString(PARTICLE_SLOT + i, ""));
            ParticleOptions extra = resolveParticle(id);
            if (extra != null) level.m_8767_(extra, x, y, z, 12, 0.4, 0.4, 0.4, 0.05);
        }
    }

    /** The particle with this id, or null when no simple particle has it. */
    public static ParticleOptions resolveParticle(ResourceLocation id) {
        return id != null && ForgeRegistries.PARTICLE_TYPES.getValue(id) instanceof ParticleOptions p ? p : null;
    }

    /** The item with this id, or null when there is none. */
    public static Item resolveItem(ResourceLocation id) {
        return id == null ? null : ForgeRegistries.ITEMS.getValue(id);
    }

    /** The effect with this id, or null when there is none. */
    public static MobEffect resolveMobEffect(ResourceLocation id) {
        return id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);
    }

    /** Damage of the school, over time when the values ask for it (damageOverTime, dotDurationTicks, dotTickInterval). */
    public static void applyDamage(ServerLevel level, LivingEntity attacker, LivingEntity directSource,
                                   LivingEntity target, float damage, String schoolId, ParamValues values) {
        applyDamage(level, attacker, directSource, target, damage, schoolId,
                values.getBoolean("damageOverTime", false),
                values.getInt("dotDurationTicks", 60),
                values.getInt("dotTickInterval", 10));
    }

    /**
     * Damage of the school's type. As damage over time it is split into equal hits every dotTickInterval ticks
     * (at least 1) over dotDurationTicks, the first one interval after now; 60 and 10 give six hits of a sixth.
     * A duration shorter than one interval deals it all at once.
     */
    public static void applyDamage(ServerLevel level, LivingEntity attacker, LivingEntity directSource,
                                   LivingEntity target, float damage, String schoolId,
                                   boolean asDot, int dotDurationTicks, int dotTickInterval) {
        DamageSource source = resolveDamageSource(level, attacker, directSource, schoolId);
        int interval = Math.max(1, dotTickInterval);
        int hits = dotDurationTicks / interval;
        if (!asDot || hits < 1) {
            target.m_6469_(source, damage);
            return;
        }
        float perHit = damage / hits;
        for (int i = 1; i <= hits; i++) {
            DelayedTaskScheduler.schedule(() -> {
                if (target.m_6084_()) target.m_6469_(source, perHit);
            }, i * interval);
        }
    }

    /** The damage source of the school; an unknown school deals evocation damage. */
    public static DamageSource resolveDamageSource(ServerLevel level, LivingEntity attacker, LivingEntity direct,
                                                   String schoolId) {
        ResourceLocation id = schoolId == null ? null : ResourceLocation.m_135820_(schoolId);
        SchoolType school = id == null ? null : SchoolRegistry.getSchool(id);
        if (school == null) school = SchoolRegistry.getSchool(SchoolRegistry.EVOCATION_RESOURCE);
        return school.getDamageSource(direct, attacker);
    }

    /** Living entities, not the excluded one, whose position lies within the sphere; a list the caller may change. */
    public static List<LivingEntity> gatherInRadius(ServerLevel level, Vec3 center, double radius, LivingEntity exclude) {
        AABB box = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
                center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius).m_82400_(2.0);
        return new ArrayList<>(level.m_6443_(LivingEntity.class, box, e -> e != exclude && e.m_6084_()
                && e.m_20182_().m_82557_(center) <= radius * radius));
    }

    /**
     * Living entities, not the excluded one, whose box comes within thickness of the segment, in order from the
     * start, each once.
     */
    public static List<LivingEntity> gatherAlongLine(ServerLevel level, Vec3 from, Vec3 to, LivingEntity exclude,
                                                     double thickness) {
        AABB box = new AABB(from.f_82479_, from.f_82480_, from.f_82481_, to.f_82479_, to.f_82480_, to.f_82481_)
                .m_82400_(thickness + 1.0);
        Vec3 seg = to.m_82546_(from);
        List<LivingEntity> found = new ArrayList<>(level.m_6443_(LivingEntity.class, box, e -> e != exclude
                && e.m_6084_() && distanceToBox(closestOnSegment(from, to, e.m_20191_().m_82399_()),
                e.m_20191_()) <= thickness));
        found.sort(Comparator.comparingDouble(e -> e.m_20191_().m_82399_().m_82546_(from).m_82526_(seg)));
        return found;
    }

    /** The point of the segment from one point to the other nearest the given point. */
    public static Vec3 closestOnSegment(Vec3 from, Vec3 to, Vec3 point) {
        Vec3 seg = to.m_82546_(from);
        double t = Math.max(0, Math.min(1, point.m_82546_(from).m_82526_(seg) / Math.max(1.0E-9, seg.m_82556_())));
        return from.m_82549_(seg.m_82490_(t));
    }

    private static double distanceToBox(Vec3 p, AABB box) {
        double dx = Math.max(0, Math.max(box.f_82288_ - p.f_82479_, p.f_82479_ - box.f_82291_));
        double dy = Math.max(0, Math.max(box.f_82289_ - p.f_82480_, p.f_82480_ - box.f_82292_));
        double dz = Math.max(0, Math.max(box.f_82290_ - p.f_82481_, p.f_82481_ - box.f_82293_));
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** The nearest living entity within the radius, not the excluded one, or null. */
    public static LivingEntity findNearestLiving(ServerLevel level, Vec3 center, float radius, LivingEntity exclude) {
        return gatherInRadius(level, center, radius, exclude).stream()
                .min(Comparator.comparingDouble(e -> e.m_20182_().m_82557_(center)))
                .orElse(null);
    }

    /**
     * Where the caster aims, up to range blocks from its eyes: the position of the first living entity on the line
     * of sight, else the first block hit, else the end of the range.
     */
    public static Vec3 getTargetedPoint(ServerLevel level, LivingEntity caster, float range) {
        Vec3 eye = caster.m_146892_();
        Vec3 end = eye.m_82549_(caster.m_20154_().m_82490_(range));
        HitResult blockHit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        Vec3 reach = blockHit.m_82450_();
        List<LivingEntity> onLine = gatherAlongLine(level, eye, reach, caster, 0.3);
        return onLine.isEmpty() ? reach : onLine.get(0).m_20182_();
    }

    /** points particles spread evenly from one point to the other, both ends included. */
    public static void spawnParticleLine(ServerLevel level, ParticleOptions particle, Vec3 from, Vec3 to, int points) {
        for (int i = 0; i < points; i++) {
            Vec3 p = points == 1 ? from : from.m_165921_(to, (double) i / (points - 1));
            level.m_8767_(particle, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    /**
     * A block entity that stays where it is put, centred on the block position: no gravity, so it never falls,
     * lands or places its block. It is added to the level; the caller removes it.
     */
    public static FallingBlockEntity spawnFrozenFallingBlockProp(ServerLevel level, BlockPos pos, BlockState state) {
        FallingBlockEntity prop = new FallingBlockEntity(level, pos.m_123341_() + 0.5, pos.m_123342_(),
                pos.m_123343_() + 0.5, state);
        prop.m_20242_(true);
        level.m_7967_(prop);
        return prop;
    }

    /** Sets the item the carrier shows and its scale. */
    public static void applyVisual(CraftedStrikeCarrierProjectile carrier, Item visual, float scale) {
        carrier.setVisual(visual, scale);
    }

    public static void setBlockDisplayState(Display.BlockDisplay display, BlockState state) {
        display.m_269329_(state);
    }
}
