package com.example.myspellsaddon.entity.ai;

import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Gravemind fields: for durationTicks server ticks, an entity other than the caster that dies inside a field releases
 * a spirit at its body's middle. A spirit is a point, not an entity: each server tick it turns toward the nearest
 * living entity other than the caster within {@link #SEARCH_RADIUS} of it, then moves spiritSpeed along its heading
 * (a soul particle marks it). When a move passes within {@link #HIT_DISTANCE} of that entity's middle, the spirit
 * deals spiritDamage of the school from the caster and ends. Unspent spirits fade after {@link #SPIRIT_LIFETIME} ticks.
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GravemindTracker {
    private GravemindTracker() {
    }

    static final float SEARCH_RADIUS = 32f;
    static final int SPIRIT_LIFETIME = 200;
    static final double HIT_DISTANCE = 1.0;

    private static final class Field {
        final LivingEntity caster;
        final ServerLevel level;
        final Vec3 center;
        final float radius, damage, speed, turn;
        final String school;
        int ticksLeft;

        Field(LivingEntity caster, ServerLevel level, Vec3 center, float radius, float damage, float speed, float turn,
              String school, int ticksLeft) {
            this.caster = caster;
            this.level = level;
            this.center = center;
            this.radius = radius;
            this.damage = damage;
            this.speed = speed;
            this.turn = turn;
            this.school = school;
            this.ticksLeft = ticksLeft;
        }
    }

    private static final class Spirit {
        final Field field;
        Vec3 pos;
        // Spirits rise out of the body first, then bend toward their prey.
        Vec3 heading = new Vec3(0, 1, 0);
        int age;

        Spirit(Field field, Vec3 pos) {
            this.field = field;
            this.pos = pos;
        }
    }

    private static final List<Field> FIELDS = new ArrayList<>();
    private static final List<Spirit> SPIRITS = new ArrayList<>();

    /**
     * Turn strength is the share of the way, clamped to 0..1, the heading turns toward the target each tick: 0 never
     * turns, 1 heads straight at it.
     */
    public static synchronized void arm(LivingEntity caster, Vec3 center, float radius, int durationTicks,
                                        float spiritDamage, float spiritSpeed, float spiritTurnStrength,
                                        String schoolId) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) return;
        FIELDS.add(new Field(caster, level, center, radius, spiritDamage, spiritSpeed,
                Math.max(0f, Math.min(1f, spiritTurnStrength)), schoolId, durationTicks));
    }

    @SubscribeEvent
    public static synchronized void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        for (Field field : FIELDS) {
            if (dead == field.caster || dead.m_9236_() != field.level
                    || dead.m_20182_().m_82557_(field.center) > field.radius * field.radius) continue;
            SPIRITS.add(new Spirit(field, middle(dead)));
        }
    }

    @SubscribeEvent
    public static synchronized void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        FIELDS.removeIf(field -> --field.ticksLeft <= 0);
        // A spirit's kill inside a field releases a new spirit, which moves from the next tick on.
        for (Spirit spirit : List.copyOf(SPIRITS)) {
            if (step(spirit)) SPIRITS.remove(spirit);
        }
    }

    /** One tick of a spirit; true once it is spent. */
    private static boolean step(Spirit spirit) {
        Field field = spirit.field;
        if (++spirit.age > SPIRIT_LIFETIME) return true;
        LivingEntity target = SpellMakerUtil.findNearestLiving(field.level, spirit.pos, SEARCH_RADIUS, field.caster);
        if (target != null) {
            Vec3 aim = middle(target).m_82546_(spirit.pos).m_82541_();
            spirit.heading = spirit.heading.m_82549_(aim.m_82546_(spirit.heading).m_82490_(field.turn)).m_82541_();
        }
        Vec3 from = spirit.pos;
        Vec3 move = spirit.heading.m_82490_(field.speed);
        spirit.pos = from.m_82549_(move);
        ParticleOptions soul = SpellMakerUtil.resolveParticle(new ResourceLocation("minecraft", "soul"));
        if (soul != null) {
            field.level.m_8767_(soul, spirit.pos.f_82479_, spirit.pos.f_82480_, spirit.pos.f_82481_, 1, 0, 0, 0, 0);
        }
        if (target == null) return false;
        // The point of this tick's move nearest the target's middle.
        Vec3 aimAt = middle(target);
        if (SpellMakerUtil.closestOnSegment(from, spirit.pos, aimAt).m_82557_(aimAt) > HIT_DISTANCE * HIT_DISTANCE) {
            return false;
        }
        SpellMakerUtil.applyDamage(field.level, field.caster, field.caster, target, field.damage, field.school,
                false, 0, 1);
        return true;
    }

    private static Vec3 middle(LivingEntity entity) {
        return entity.m_20182_().m_82520_(0, entity.m_20206_() / 2.0, 0);
    }
}
