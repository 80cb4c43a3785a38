// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A level's plain state: its entities, a block map (air where unset), game time and a seeded random source. */
public abstract class Level {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(
            ResourceKey.<Level>m_135788_(new ResourceLocation("minecraft", "dimension")),
            new ResourceLocation("minecraft", "overworld"));
    public final RandomSource f_46441_ = RandomSource.m_216335_(42L);
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private long gameTime;

    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (state.m_60795_()) blocks.remove(pos);
        else blocks.put(pos, state);
        return true;
    }

    public Map<BlockPos, BlockState> blocks() { return Collections.unmodifiableMap(blocks); }

    public boolean m_7967_(Entity e) {
        entities.add(e);
        return true;
    }

    /** The entities in the level that are not removed. */
    public List<Entity> entities() { return entities.stream().filter(e -> !e.m_213877_()).toList(); }

    public <T extends Entity> List<T> m_6443_(Class<T> cls, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (!e.m_213877_() && cls.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(cls.cast(e))) {
                found.add(cls.cast(e));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> cls, AABB box) {
        return m_6443_(cls, box, e -> true);
    }

    /**
     * clip: walks the block map from the start point and stops on the first block that is not air. As in the host, a
     * start on a block's face counts in that block only when the ray goes into it.
     */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_();
        Vec3 to = ctx.m_45693_();
        double length = from.m_82554_(to);
        int steps = Math.max(1, (int) Math.ceil(length / 0.01));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.m_165921_(to, i == 0 ? 1.0E-7 : (double) i / steps);
            BlockPos pos = BlockPos.m_274561_(p.f_82479_, p.f_82480_, p.f_82481_);
            if (pos.equals(last)) continue;
            last = pos;
            if (!m_8055_(pos).m_60795_()) return new BlockHitResult(entry(from, to, pos), pos, false);
        }
        return new BlockHitResult(to, BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_), true);
    }

    /** Where the segment enters the block's cube (slab method); the start when it starts inside. */
    private static Vec3 entry(Vec3 from, Vec3 to, BlockPos pos) {
        double[] a = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {to.f_82479_ - a[0], to.f_82480_ - a[1], to.f_82481_ - a[2]};
        int[] min = {pos.m_123341_(), pos.m_123342_(), pos.m_123343_()};
        double enter = 0;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) continue;
            double t1 = (min[i] - a[i]) / d[i];
            double t2 = (min[i] + 1 - a[i]) / d[i];
            enter = Math.max(enter, Math.min(t1, t2));
        }
        return from.m_165921_(to, Math.min(1, enter));
    }

    public long m_46467_() { return gameTime; }

    /** isNight: ticks 13000 to 23000 of each 24000-tick day. */
    public boolean m_46462_() {
        long time = gameTime % 24000L;
        return time >= 13000L && time < 23000L;
    }

    public ResourceKey<Level> m_46472_() { return f_46428_; }

    /** One game tick: time moves on and each entity ticks; removed entities leave the level. */
    public void tick() {
        gameTime++;
        for (Entity e : List.copyOf(entities)) {
            if (!e.m_213877_()) e.m_8119_();
        }
        entities.removeIf(Entity::m_213877_);
    }

    public void setGameTime(long time) { gameTime = time; }
}
