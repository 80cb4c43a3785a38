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
 * <b>The Hail</b> — an arcing parent shell that splits at its own apex into a
 * small volley of child pellets that fall back down under gravity.
 *
 * <ol>
 *   <li>Launch: the shell is fired at a configurable angle above the
 *       horizontal and pulled down by {@code arcGravity}. It deals no damage
 *       itself.</li>
 *   <li>Apex detection: the shell's vertical velocity is checked once per
 *       tick; once it is no longer positive, the shell splits. If the caster
 *       dies or the apex is not reached within {@link #MAX_ARC_WATCH_TICKS},
 *       the shell is discarded instead.</li>
 *   <li>Split: the shell is discarded and {@code splitCount} children spawn
 *       at its position, each inheriting the shell's velocity plus a sideways
 *       offset spread evenly across {@code [-splitSpread, splitSpread]}.</li>
 *   <li>Per-child hit: a direct hit deals {@code childDamage}, multiplied by
 *       {@code plungeDamageMultiplier} when the child's vertical velocity is at
 *       or below {@code plungeAngleThreshold}, and heals the caster for
 *       {@code healPercent} of the damage dealt. Each child also has its own
 *       splash radius.</li>
 * </ol>
 */
public class TheHailSpellTemplate implements SpellMakerTemplate {

    /** Upper bound on children spawned by one split. */
    private static final int MAX_SPLIT_COUNT = 6;

    /**
     * Upper bound (in ticks) on how long the shell waits for its own apex
     * before giving up and despawning anyway.
     */
    private static final int MAX_ARC_WATCH_TICKS = 100;

    @Override public String id() { return "the_hail"; }

    @Override public TemplateCategory category() { return TemplateCategory.BORDERLANDS; }

    @Override public String displayName() { return "The Hail"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam(
                        "mainBlockVisual", "minecraft:iron_block",
                        "Parent Shell Block Visual"),
                ParamDef.itemParam(
                        "childBlockVisual", "minecraft:iron_block",
                        "Child Pellet Block Visual"),
                ParamDef.particleParam(
                        "trailParticle", "minecraft:smoke",
                        "Trail Particle"),
                ParamDef.particleParam(
                        "burstParticle", "minecraft:crit",
                        "Impact Particle"),
                ParamDef.schoolParam(
                        "school", "irons_spellbooks:fire",
                        "School"),
                ParamDef.floatParam(
                        "launchSpeed", 1.4F,
                        "Launch Speed (blocks/tick)"),
                ParamDef.floatParam(
                        "arcAngleDegrees", 60.0F,
                        "Launch Angle Above Horizontal (degrees — steeper = higher, shorter-range arc)"),
                ParamDef.floatParam(
                        "arcGravity", 0.05F,
                        "Gravity Pulling the Shell (and its children) Back Down"),
                ParamDef.intParam(
                        "splitCount", 2,
                        "Child Pellets Spawned at the Apex (real weapon: 2, capped at " + MAX_SPLIT_COUNT + ")"),
                ParamDef.floatParam(
                        "splitSpread", 0.15F,
                        "How Far Apart the Children's Launch Directions Diverge"),
                ParamDef.floatParam(
                        "childDamage", 8.0F,
                        "Damage Per Child Pellet (each is fully undivided, not split from a parent hit)"),
                ParamDef.floatParam(
                        "splashRadius", 1.5F,
                        "Per-Child Splash Radius on Hit"),
                ParamDef.floatParam(
                        "healPercent", 0.15F,
                        "Percent of a Direct Hit's Damage Returned to the Caster as Healing"),
                ParamDef.floatParam(
                        "plungeAngleThreshold", -0.3F,
                        "Vertical Velocity Below Which a Hit Counts as \"From Above\" (more negative = steeper)"),
                ParamDef.floatParam(
                        "plungeDamageMultiplier", 2.0F,
                        "Bonus Damage Multiplier on a Steep Downward Hit (stand-in for the source weapon's hidden crit bonus)"),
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

        // The horizontal heading comes from where the caster looks, and arcAngleDegrees alone sets
        // the climb, so looking up or down does not change the arc.
        Vec3 look = caster.m_20154_();
        // Flatten onto the horizontal plane for the "forward" component, then
        // re-elevate it by arcAngleDegrees to get the actual launch direction —
        // this way "aim where you're looking" still picks the horizontal
        // direction of travel, while the pitch parameter alone controls how
        // much of that speed goes up vs. out.
        Vec3 flatForward = new Vec3(look.f_82479_, 0, look.f_82481_);
        // When the look is nearly vertical, the flattened vector is close to zero and cannot be
        // normalized, so a fixed +Z heading is used instead.
        flatForward = flatForward.m_82556_() < 0.0001 ? new Vec3(0, 0, 1) : flatForward.m_82541_();
        float arcAngleDeg = values.getFloat("arcAngleDegrees", 60.0F);
        double arcAngleRad = Math.toRadians(arcAngleDeg);
        // flatForward has unit length, so cos and sin split the speed directly. At 60° and speed
        // 1.4 that is about 0.7 blocks/tick outward and 1.21 upward.
        Vec3 launchDir = flatForward.m_82490_(Math.cos(arcAngleRad))
                .m_82549_(new Vec3(0, Math.sin(arcAngleRad), 0))
                .m_82541_();
        // The floor keeps the shell moving. Gravity is clamped to at least 0, so it never pushes
        // upward; at exactly 0 a rising shell never tops out and is discarded by the watch
        // timeout.
        float launchSpeed = Math.max(0.05F, values.getFloat("launchSpeed", 1.4F));
        float gravity = Math.max(0, values.getFloat("arcGravity", 0.05F));

        // The spawn point is offset half a block along the horizontal heading only, not along the
        // full look vector.
        Vec3 origin = caster.m_146892_().m_82549_(flatForward.m_82490_(0.5));

        CraftedBlockBoltProjectile shell = new CraftedBlockBoltProjectile(level, caster);
        shell.configure(values, "mainBlockVisual", "minecraft:iron_block");
        // The shell itself deals no damage on impact — splitting at the apex
        // is its entire job; all damage comes from its children.
        shell.setImpactStats(0.0F, 0.0F, null);
        shell.setGravity(gravity);
        shell.setTrailParticle(SpellMakerUtil.resolveParticle(
                values.getResourceLocation("trailParticle", "minecraft:smoke")));
        shell.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        shell.m_6686_(launchDir.f_82479_, launchDir.f_82480_, launchDir.f_82481_, launchSpeed, 0.0F);
        level.m_7967_(shell);

        // Begin polling the shell's vertical velocity for the apex.
        watchForApex(level, caster, values, shell, flatForward, 0);
    }

    /**
     * Polls the shell's own vertical velocity once per world tick until it
     * reaches a non-positive value (the apex), then triggers the split. Stops
     * if the shell was removed for any other reason, and discards the shell
     * if the caster died or {@link #MAX_ARC_WATCH_TICKS} passed without an
     * apex.
     */
    private void watchForApex(ServerLevel level, LivingEntity caster,
                               ParamValues values, CraftedBlockBoltProjectile shell,
                               Vec3 flatForward, int age) {
        // If the shell hit something before its apex, it is already gone and no children spawn.
        if (shell.m_213877_()) {
            return;
        }
        // Checked before the apex test, so a dead caster or an expired watch always wins over a
        // split on the same tick. 100 ticks is 5 seconds at 20 ticks per second.
        if (!caster.m_6084_() || age >= MAX_ARC_WATCH_TICKS) {
            shell.m_146870_();
            return;
        }
        // A shell launched at 0° or below already has no upward velocity, so it splits on the very
        // first poll.
        if (shell.m_20184_().f_82480_ <= 0.0) {
            splitAtApex(level, caster, values, shell, flatForward);
            return;
        }
        // age counts polls, one per tick, which is what MAX_ARC_WATCH_TICKS is measured against.
        DelayedTaskScheduler.schedule(() -> watchForApex(level, caster, values, shell, flatForward, age + 1), 1);
    }

    /**
     * Despawns the parent shell and spawns {@code splitCount} independent
     * child pellets at its current position, each carrying the shell's
     * velocity plus its own evenly-spread sideways offset.
     */
    private void splitAtApex(ServerLevel level, LivingEntity caster,
                              ParamValues values, CraftedBlockBoltProjectile shell,
                              Vec3 flatForward) {
        // Position and velocity are read before the discard so the children start where the shell
        // was and keep its motion.
        Vec3 apexPos = shell.m_20182_();
        Vec3 apexVelocity = shell.m_20184_();
        // Clamped the same way as in cast so the children fall exactly as the shell did.
        float gravity = Math.max(0, values.getFloat("arcGravity", 0.05F));
        shell.m_146870_();

        // Clamped to 1..MAX_SPLIT_COUNT, so zero or negative input still yields one child.
        int splitCount = Math.min(MAX_SPLIT_COUNT, Math.max(1, values.getInt("splitCount", 2)));
        // Not clamped; a negative spread only mirrors which child goes to which side.
        float spread = values.getFloat("splitSpread", 0.15F);

        // Perpendicular-to-flight, on the horizontal plane — spreads children
        // side to side. Normalized, since splitSpread is the magnitude knob.
        Vec3 sideways = flatForward.m_82537_(new Vec3(0, 1, 0)).m_82541_();

        for (int i = 0; i < splitCount; i++) {
            // Map [0, splitCount-1] onto [-1, 1] so the pellets fan out
            // symmetrically around the shell's own heading rather than always
            // being biased toward one side.
            double t = splitCount == 1 ? 0.0 : (-1.0 + (2.0 * i) / (splitCount - 1));
            Vec3 childVelocity = apexVelocity.m_82549_(sideways.m_82490_(t * spread));

            CraftedBlockBoltProjectile child = new CraftedBlockBoltProjectile(level, caster);
            child.configure(values, "childBlockVisual", "minecraft:iron_block");
            // Children fall under the same gravity as the shell.
            child.setGravity(gravity);
            // Children reuse the shell's trail particle.
            child.setTrailParticle(SpellMakerUtil.resolveParticle(
                    values.getResourceLocation("trailParticle", "minecraft:smoke")));
            // These are read per child but hold the same values for every child of one split.
            final float childDamage = values.getFloat("childDamage", 8.0F);
            final float splashRadius = values.getFloat("splashRadius", 1.5F);
            final String school = values.getString("school", "irons_spellbooks:fire");
            final float healPercent = values.getFloat("healPercent", 0.15F);
            final float plungeThreshold = values.getFloat("plungeAngleThreshold", -0.3F);
            // Floored at 1 so a plunging hit never does less than the base damage.
            final float plungeMultiplier = Math.max(1.0F, values.getFloat("plungeDamageMultiplier", 2.0F));

            child.setOnDirectHit((lvl, hitEntity) -> {
                // Vertical velocity is read when the hit happens, not at spawn, so gravity has
                // time to steepen the fall. With the default threshold of -0.3, the child must be
                // falling faster than 0.3 blocks/tick.
                boolean plunged = child.m_20184_().f_82480_ <= plungeThreshold;
                float finalDamage = plunged ? childDamage * plungeMultiplier : childDamage;
                SpellMakerUtil.applyDamage(lvl, caster, caster, hitEntity,
                        finalDamage, school, values);
                if (healPercent > 0) {
                    // Healing uses the damage requested, plunge bonus included, not what the
                    // target actually lost. At 8 × 2 × 0.15 this heals 2.4.
                    caster.m_5634_(finalDamage * healPercent);
                }
            });
            child.setImpactStats(childDamage, splashRadius,
                    SpellMakerUtil.resolveParticle(
                            values.getResourceLocation("burstParticle", "minecraft:crit")));

            child.m_6034_(apexPos.f_82479_, apexPos.f_82480_, apexPos.f_82481_);
            // Velocity is set directly rather than through a launch call, so each child keeps the
            // apex velocity plus its offset exactly.
            child.m_20256_(childVelocity);
            level.m_7967_(child);
        }

    }
}
