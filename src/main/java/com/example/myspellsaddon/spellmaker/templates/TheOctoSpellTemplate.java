package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * <b>The Octo</b> — a square formation of small pellets that spreads,
 * contracts, and spreads again while the whole square pushes forward. Each
 * pellet is its own independent full hit, not a subdivision of one damage
 * number across the volley.
 *
 * <ol>
 *   <li>Launch: {@code pelletCount} pellets are spawned {@code spawnOffset}
 *       ahead of the caster's eyes, each assigned one fixed offset from
 *       {@link #SQUARE_OFFSETS} (wrapping around past eight).</li>
 *   <li>Weave: once per tick each pellet's velocity is set so that it lands
 *       on {@code origin + forward * speed * (age + 1) + (right * gridX +
 *       down * gridY) * gridSpacing * cos(2π(age + 1) / wavePeriodTicks)}.</li>
 *   <li>Lifetime: each pellet is discarded after {@code range / speed} ticks
 *       (capped at {@link #MAX_FLIGHT_TICKS}), or as soon as the caster
 *       dies.</li>
 * </ol>
 */
public class TheOctoSpellTemplate implements SpellMakerTemplate {

    /** Upper bound on pellets spawned by one cast. */
    private static final int MAX_PELLET_COUNT = 12;

    /**
     * Upper bound (in ticks) on how long any pellet can live regardless of
     * what {@code range}/{@code speed} works out to.
     */
    private static final int MAX_FLIGHT_TICKS = 60;

    /**
     * Fixed unit-square grid offsets, walked in order around the square;
     * pellet {@code i} uses entry {@code i % 8}.
     */
    private static final double[][] SQUARE_OFFSETS = {
            {-1, -1}, {0, -1}, {1, -1}, {1, 0},
            {1, 1}, {0, 1}, {-1, 1}, {-1, 0},
    };

    @Override public String id() { return "the_octo"; }

    @Override public TemplateCategory category() { return TemplateCategory.BORDERLANDS; }

    @Override public String displayName() { return "The Octo"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam(
                        "pelletBlockVisual", "minecraft:prismarine",
                        "Pellet Block Visual"),
                ParamDef.particleParam(
                        "pelletParticle", "minecraft:bubble",
                        "Pellet Trail Particle"),
                ParamDef.particleParam(
                        "burstParticle", "minecraft:crit",
                        "Impact Particle"),
                ParamDef.schoolParam(
                        "school", "irons_spellbooks:evocation",
                        "School"),
                ParamDef.intParam(
                        "pelletCount", 8,
                        "Pellet Count (real weapon fires 8, capped at " + MAX_PELLET_COUNT
                                + " — extras are added to the square's own points, not a separate ring)"),
                ParamDef.floatParam(
                        "range", 20.0F,
                        "Max Range Before a Pellet That Missed Everything Quietly Vanishes"),
                ParamDef.floatParam(
                        "speed", 1.6F,
                        "Forward Travel Speed (blocks/tick)"),
                ParamDef.floatParam(
                        "spawnOffset", 0.6F,
                        "Blocks Ahead of the Caster's Eyes the Square Spawns"),
                ParamDef.floatParam(
                        "gridSpacing", 0.6F,
                        "Square Formation Half-Width at Full Spread"),
                ParamDef.intParam(
                        "wavePeriodTicks", 16,
                        "Ticks for One Full Spread-Cross-Spread Weave Cycle"),
                ParamDef.floatParam(
                        "pelletDamage", 4.0F,
                        "Damage Per Pellet (each is its own full hit, not divided across the volley)"),
                ParamDef.floatParam(
                        "splashRadius", 0.8F,
                        "Small Per-Pellet Splash Radius on Hit"),
                ParamDef.boolParam(
                        "damageOverTime", false,
                        "Damage Over Time"),
                ParamDef.intParam(
                        "dotDurationTicks", 60,
                        "DoT Duration (ticks)"),
                ParamDef.intParam(
                        "dotTickInterval", 10,
                        "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }

        Vec3 forward = caster.m_20154_();
        // Build an orthonormal frame around the look direction — the weave's
        // gridX/gridY offsets have to point somewhere in 3D space no matter
        // which way the caster is facing.
        Vec3 arbitrary = Math.abs(forward.f_82480_) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 right = forward.m_82537_(arbitrary).m_82541_();
        // right and down are both perpendicular to forward and to each other, so the grid offsets
        // lie in the plane facing the caster.
        Vec3 down = forward.m_82537_(right).m_82541_();

        float spawnOffset = values.getFloat("spawnOffset", 0.6F);
        // spawnOffset is not clamped; a negative value starts the square behind the eyes.
        Vec3 origin = caster.m_146892_().m_82549_(forward.m_82490_(spawnOffset));

        // Clamped to 1..12. Pellets 9 to 12 reuse the offsets of pellets 1 to 4 and fly identical
        // paths.
        int pelletCount = Math.min(MAX_PELLET_COUNT, Math.max(1, values.getInt("pelletCount", 8)));
        float range = values.getFloat("range", 20.0F);
        float speed = Math.max(0.05F, values.getFloat("speed", 1.6F));
        // Example: range 20 at speed 1.6 gives 12.5, truncated to 12 ticks. A zero or negative
        // range still gives one tick, and the result never exceeds MAX_FLIGHT_TICKS.
        int maxFlightTicks = Math.min(MAX_FLIGHT_TICKS, (int) Math.max(1, range / speed));

        for (int i = 0; i < pelletCount; i++) {
            double[] gridOffset = SQUARE_OFFSETS[i % SQUARE_OFFSETS.length];
            launchPellet(level, caster, values, origin, forward, right, down,
                    gridOffset[0], gridOffset[1], maxFlightTicks);
        }
    }

    /**
     * Launches one pellet at a fixed {@code (offsetX, offsetY)} grid position
     * and starts its own weave loop. Each pellet is fully independent — its
     * own projectile entity, its own impact stats, its own timer.
     */
    private void launchPellet(ServerLevel level, LivingEntity caster, ParamValues values,
                               Vec3 origin, Vec3 forward, Vec3 right, Vec3 down,
                               double offsetX, double offsetY, int maxFlightTicks) {
        CraftedBlockBoltProjectile pellet = new CraftedBlockBoltProjectile(level, caster);
        pellet.configure(values, "pelletBlockVisual", "minecraft:prismarine");
        pellet.setImpactStats(values.getFloat("pelletDamage", 4.0F),
                values.getFloat("splashRadius", 0.8F),
                SpellMakerUtil.resolveParticle(
                        values.getResourceLocation("burstParticle", "minecraft:crit")));
        // No gravity: only the weave loop moves the pellet.
        pellet.m_20242_(true);
        pellet.setTrailParticle(SpellMakerUtil.resolveParticle(
                values.getResourceLocation("pelletParticle", "minecraft:bubble")));

        // Every pellet spawns at the same origin; the square only opens from the first weave tick.
        Vec3 spawn = origin;
        pellet.m_6034_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
        level.m_7967_(pellet);
        weavePellet(level, caster, values, pellet, origin, forward, right, down,
                offsetX, offsetY, 0, maxFlightTicks);
    }

    /**
     * Steers one pellet toward its weave position for this tick and
     * schedules the next, until the pellet is removed, the caster dies, or
     * {@code maxFlightTicks} is reached.
     *
     * <p>Position is derived, not accumulated: each tick recomputes where the
     * pellet should be from scratch (origin + forward progress + grid offset
     * scaled by this age's cosine) and sets the velocity to reach it, rather
     * than adding a frame-to-frame offset to the last position.
     */
    private void weavePellet(ServerLevel level, LivingEntity caster, ParamValues values,
                              CraftedBlockBoltProjectile pellet,
                              Vec3 origin, Vec3 forward, Vec3 right, Vec3 down,
                              double offsetX, double offsetY, int age, int maxFlightTicks) {
        // A pellet removed elsewhere, such as by a hit, ends its own loop here.
        if (pellet.m_213877_()) {
            return;
        }
        // Each pellet checks the caster and its own timer, so pellets from one cast stop
        // independently.
        if (!caster.m_6084_() || age >= maxFlightTicks) {
            pellet.m_146870_();
            return;
        }

        // Re-read with the same floor as in cast so the path matches the lifetime computed there.
        float speed = Math.max(0.05F, values.getFloat("speed", 1.6F));

        float gridSpacing = values.getFloat("gridSpacing", 0.6F);
        // Floored at 2. At exactly 2 the scale alternates between -1 and 1 every tick.
        int wavePeriodTicks = Math.max(2, values.getInt("wavePeriodTicks", 16));
        // Un-squared cosine: the square spreads, crosses through its center,
        // and spreads again once per wavePeriodTicks.
        double weaveScale = Math.cos(2.0 * Math.PI * (age + 1) / wavePeriodTicks);

        // age + 1 makes the target where the pellet should be after this tick's move, not where it
        // is now.
        Vec3 progress = forward.m_82490_((double) speed * (age + 1));
        Vec3 gridOffset = right.m_82490_(offsetX * gridSpacing * weaveScale)
                .m_82549_(down.m_82490_(offsetY * gridSpacing * weaveScale));
        Vec3 target = origin.m_82549_(progress).m_82549_(gridOffset);

        // The velocity is the gap to the target, so if the pellet lags one tick, the next tick's
        // velocity covers the gap instead of letting the error add up.
        pellet.m_20256_(target.m_82546_(pellet.m_20182_()));

        DelayedTaskScheduler.schedule(
                () -> weavePellet(level, caster, values, pellet,
                        origin, forward, right, down, offsetX, offsetY, age + 1, maxFlightTicks),
                1);
    }
}
