/*
 * Fires a five-pellet volley. cast first looks for the nearest entity inside a narrow cone along
 * the aim direction, and otherwise uses a targeted point. It then lays a pentagon of radius
 * patternRadius around that center, in the plane perpendicular to the aim. Every pellet spawns at
 * the same origin and flies straight toward one vertex, so the five paths close in toward the
 * pentagon as they approach it. All pellets are created in one cast call and read their damage,
 * splash and particles from the same ParamValues; a successful bound-spell override replaces the
 * whole volley.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;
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
 * Launches five {@link CraftedBlockBoltProjectile} pellets in pentagram star
 * order, each aimed at one vertex of a pentagon laid out around the aimed
 * target (or targeted point) at the configured pattern range.
 */
public class SoothsayerSpellTemplate implements SpellMakerTemplate {

    /** Pentagram star connection order: vertex 0 -> 2 -> 4 -> 1 -> 3 -> back to 0. */
    private static final int[] STAR_ORDER = {0, 2, 4, 1, 3};

    @Override
    public String id() {
        return "soothsayer";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.BORDERLANDS;
    }

    @Override
    public String displayName() {
        return "Soothsayer";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("pelletBlockVisual", "minecraft:amethyst_block", "Pellet Block Visual"),
                ParamDef.particleParam("trailParticle", "minecraft:end_rod", "Trail Particle"),
                ParamDef.particleParam("burstParticle", "minecraft:crit", "Impact Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("speed", 2.2f, "Pellet Speed (blocks/tick)"),
                ParamDef.floatParam("patternRange", 10f, "Distance at Which the 5 Paths Form the Pentagram"),
                ParamDef.floatParam("patternRadius", 2f, "Pentagram Radius at That Distance"),
                ParamDef.floatParam("pelletDamage", 6f, "Damage Per Pellet"),
                ParamDef.floatParam("splashRadius", 1.8f, "Per-Pellet Splash Radius (a real 3D sphere around wherever the pellet actually is/lands — generous on purpose so a fast-moving pellet's own small hitbox narrowly missing on contact still counts)"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        // Shared spell-only parameters are appended after the template's own, so the returned list
        // starts with these twelve.
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // A true result means the override handled the cast, so no pellets are fired.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }

        Vec3 forward = caster.m_20154_();
        // Pellets start half a block along the aim from the caster's m_146892_ position;
        // targeting, pellet directions and spawning all use this one origin.
        Vec3 origin = caster.m_146892_().m_82549_(forward.m_82490_(0.5));

        // Orthonormal basis spanning the plane perpendicular to the aim
        // direction, used to lay out the pentagon around the target center.
        Vec3 arbitrary = Math.abs(forward.f_82480_) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        // The helper axis switches to x when the aim is within about 8 degrees of vertical (|y| at
        // least 0.99), because a cross product with a nearly parallel vector collapses toward zero
        // and its normalized result becomes unstable; right and up are both normalized so
        // patternRadius is measured in blocks.
        Vec3 right = forward.m_82537_(arbitrary).m_82541_();
        Vec3 up = right.m_82537_(forward).m_82541_();

        float patternRange = values.getFloat("patternRange", 10f);
        float patternRadius = values.getFloat("patternRadius", 2f);
        LivingEntity aimTarget = findAimTarget(level, caster, origin, forward, patternRange);
        // A cone hit centers the pentagon halfway up the target; otherwise the targeted point
        // within patternRange is used.
        Vec3 center = aimTarget != null
                ? aimTarget.m_20182_().m_82520_(0.0, aimTarget.m_20206_() * 0.5, 0.0)
                : SpellMakerUtil.getTargetedPoint(level, caster, patternRange);

        Vec3[] pentagon = new Vec3[5];
        for (int i = 0; i < 5; i++) {
            // Angles step by 72 degrees from 90: vertex 0 lies straight along up, vertex 1 at 18,
            // 2 at -54, 3 at -126, 4 at -198; with radius 2, vertex 0 is center + up*2 and vertex
            // 1 is about center + right*1.90 + up*0.62.
            double angle = Math.toRadians(90 - i * 72);
            pentagon[i] = center
                    .m_82549_(right.m_82490_(Math.cos(angle) * patternRadius))
                    .m_82549_(up.m_82490_(Math.sin(angle) * patternRadius));
        }

        // Speed is floored at 0.05 so a zero or negative setting still gives a moving pellet.
        float speed = Math.max(0.05f, values.getFloat("speed", 2.2f));
        // Each direction runs from the shared origin to its vertex, so the spread comes only from
        // the vertex offsets; STAR_ORDER sets the spawn order, but all five are added in this same
        // call.
        for (int idx : STAR_ORDER) {
            Vec3 aimPoint = pentagon[idx];
            Vec3 dir = aimPoint.m_82546_(origin).m_82541_();

            CraftedBlockBoltProjectile pellet = new CraftedBlockBoltProjectile(level, caster);
            pellet.configure(values, "pelletBlockVisual", "minecraft:amethyst_block");
            pellet.setImpactStats(
                    values.getFloat("pelletDamage", 6f),
                    values.getFloat("splashRadius", 1.2f),
                    SpellMakerUtil.resolveParticle(values.getResourceLocation("burstParticle", "minecraft:crit")));
            pellet.m_20242_(true);
            pellet.setTrailParticle(SpellMakerUtil.resolveParticle(
                    values.getResourceLocation("trailParticle", "minecraft:end_rod")));
            // The pellet is placed at the origin and given its heading before m_7967_ adds it to
            // the level.
            pellet.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
            pellet.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, speed, 0f);
            level.m_7967_(pellet);
        }
    }

    /**
     * Finds the nearest entity in front of the caster whose center lies
     * within a narrow cone around the aim direction, or null if none.
     */
    private LivingEntity findAimTarget(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 forward, float range) {
        LivingEntity best = null;
        double bestDistSqr = Double.MAX_VALUE;
        // Minimum cosine between the aim and the direction to a candidate's center, which is a
        // cone of about 26 degrees half-angle.
        double minAlignment = 0.90;
        // The search sphere sits half the range ahead with radius 0.75 times the range: with range
        // 10 it is centered 5 blocks out with radius 7.5, reaching from 2.5 behind the origin to
        // 12.5 ahead. The cone test then drops anything off-axis.
        for (LivingEntity candidate : SpellMakerUtil.gatherInRadius(level,
                origin.m_82549_(forward.m_82490_(range * 0.5)), range * 0.75f, caster)) {
            Vec3 toCandidate = candidate.m_20182_().m_82520_(0.0, candidate.m_20206_() * 0.5, 0.0).m_82546_(origin);
            double distSqr = toCandidate.m_82556_();
            // Skips a candidate centered at the origin, where normalizing the offset would divide
            // by nearly zero.
            if (distSqr < 0.0001) continue;
            double alignment = forward.m_82526_(toCandidate.m_82541_());
            // Among aligned candidates the smallest squared distance wins, and on a tie the one
            // seen first is kept.
            if (alignment >= minAlignment && distSqr < bestDistSqr) {
                bestDistSqr = distSqr;
                best = candidate;
            }
        }
        return best;
    }

}
