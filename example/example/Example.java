// The host's part for the start command: it loads the mod through the stand-in loader, builds a small world and
// casts the spells named on the command line, printing what each cast changed.
package example;

import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellCasting;
import io.redspace.ironsspellbooks.player.ClientSpellCastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * One instance is the world for a whole run: main builds it once and casts every named spell into
 * it in turn, so each cast starts from the entities, blocks, mana and entity names the earlier
 * casts left.
 */
public final class Example {
    public static final String MOD_PACKAGE = "com.example.myspellsaddon";
    public final ServerLevel level = new ServerLevel();
    public final ServerPlayer caster = new ServerPlayer(level);
    public final List<Zombie> zombies = new ArrayList<>();
    /**
     * Keyed by identity, so each entity object keeps the one label name() first gave it, even
     * after it leaves the world.
     */
    private final Map<Entity, String> names = new IdentityHashMap<>();
    /**
     * Per type string, how many entities have been named with it: the first gets #1, the next #2.
     */
    private final Map<String, Integer> typeCounts = new HashMap<>();

    /** The world of the start command: a stone floor, the caster at the origin looking along +Z, three zombies. */
    public Example() {
        // The mod is loaded before anything else in the world is built, so its registrations are
        // in place before any spell lookup.
        ModLoader.load(MOD_PACKAGE);
        // Both loops run from -20 to 20 inclusive: a 41 by 41 square of 1681 positions at y -1.
        for (int x = -20; x <= 20; x++) {
            for (int z = -20; z <= 20; z++) level.m_7731_(new BlockPos(x, -1, z), Blocks.f_50069_.m_49966_(), 3);
        }
        level.m_7967_(caster);
        MagicData.getPlayerMagicData(caster).setMana(100f);
        // The three zombies stand at z 3, 6 and 10 on the x = 0 line from the caster.
        for (int z : new int[]{3, 6, 10}) {
            Zombie zombie = new Zombie(EntityType.f_20501_, level);
            zombie.m_6034_(0, 0, z);
            level.m_7967_(zombie);
            zombies.add(zombie);
        }
    }

    public static AbstractSpell spell(String path) {
        return SpellRegistry.getSpell(new ResourceLocation("myspellsaddon", path));
    }

    /** Casts the spell as the host does, holding a continuous one for its whole cast time; returns the casts. */
    public int cast(String path) {
        return SpellCasting.cast(spell(path), level, caster, 1, Integer.MAX_VALUE);
    }

    public void tick(int ticks) {
        // One ModLoader.tickServer call per tick; zero or negative ticks do nothing.
        for (int i = 0; i < ticks; i++) ModLoader.tickServer(level);
    }

    public static void main(String[] args) {
        boolean client = List.of(args).contains("--client");
        // Set before the world is constructed, so the mod load inside the constructor already runs
        // with the client dist.
        if (client) FMLEnvironment.dist = Dist.CLIENT;
        Example world = new Example();
        if (client) Minecraft.m_91087_().f_91074_ = new LocalPlayer(world.level, world.caster.m_20148_());
        // Registered before any cast, so every hurt during casts and the ticks after them is
        // printed with the level time.
        MinecraftForge.EVENT_BUS.addListener(LivingHurtEvent.class, e -> System.out.printf(Locale.ROOT,
                "  t=%d %s hurt %.2f by %s%n", world.level.m_46467_(), world.name(e.getEntity()), e.getAmount(),
                e.getSource()));
        // Parameters pile up in argument order until a spell path arrives, then apply to that
        // spell only. For "a=1 b=2 s s", the first s gets {a=1, b=2} and the second none.
        Map<String, String> pending = new LinkedHashMap<>();
        for (String arg : args) {
            if (arg.equals("--client")) continue;
            int eq = arg.indexOf('=');
            // eq > 0 requires a non-empty key; an argument starting with '=' or holding none is
            // taken as a spell path, while "k=" saves an empty value.
            if (eq > 0) {
                pending.put(arg.substring(0, eq), arg.substring(eq + 1));
            } else {
                world.castAndReport(arg, pending, client);
                // Cleared after every path, including an unknown one, so parameters given before
                // an unknown spell are dropped.
                pending.clear();
            }
        }
    }

    private void castAndReport(String path, Map<String, String> params, boolean client) {
        AbstractSpell spell = spell(path);
        if (spell == SpellRegistry.none()) {
            System.out.println("== no spell myspellsaddon:" + path);
            return;
        }
        // Saved under the spell's resource before the tooltip is built and the spell cast.
        params.forEach((k, v) -> SpellMakerTemplates.saveParam(caster, spell.getSpellResource(), k, v));
        System.out.println("== " + spell.getSpellResource() + " \"" + spell.getDisplayName(null).m_14618_() + "\" "
                + spell.getCastType() + (params.isEmpty() ? "" : " with " + params));
        System.out.println("  tooltip: " + spell.getUniqueInfo(1, caster).stream().map(Component::m_14618_)
                .collect(Collectors.joining(" | ")));
        // Copies, not views: the blocks, entities and particle count at this moment are the
        // baseline every later comparison is made against.
        Map<BlockPos, BlockState> blocksBefore = new HashMap<>(level.blocks());
        List<Entity> before = new ArrayList<>(level.entities());
        int particlesBefore = level.particles().size();
        // Naming every existing entity now gives them lower numbers than anything the cast spawns.
        before.forEach(this::name);
        long start = level.m_46467_();
        if (client) {
            // Emptied so clientTick's index into PLAYED starts with this cast's animations.
            ClientSpellCastHelper.PLAYED.clear();
            System.out.println("  client start animation: " + spell.getCastStartAnimation());
        }
        int casts = cast(path);
        System.out.println("  onCast ran " + casts + " time(s) over " + (level.m_46467_() - start) + " ticks; then:");
        for (Entity e : level.entities()) System.out.println("    " + describe(e));
        System.out.println("  blocks changed: " + shown(blockChanges(blocksBefore)));
        Map<String, Integer> most = Map.of();
        int mostTick = 0;
        for (int i = 0; i < 100; i++) {
            ModLoader.tickServer(level);
            if (client) clientTick(i + 1);
            Map<String, Integer> changes = blockChanges(blocksBefore);
            // Strict > keeps the earliest tick among equal totals: totals 0, 4, 4, 2 report tick
            // 2. If no tick changes any block, most stays empty and nothing is printed.
            if (total(changes) > total(most)) {
                most = changes;
                mostTick = i + 1;
            }
        }
        if (!most.isEmpty()) System.out.println("  most blocks changed at once: " + most + " at tick " + mostTick);
        System.out.println("  after 100 more ticks:");
        for (Entity e : level.entities()) System.out.println("    " + describe(e));
        System.out.println("  blocks changed from before the cast: " + shown(blockChanges(blocksBefore)));
        // Added means present now but not in the snapshot; removed is the reverse.
        System.out.println("  entities added: " + level.entities().stream().filter(e -> !before.contains(e))
                .map(this::name).collect(Collectors.joining(", ")));
        System.out.println("  entities removed: " + before.stream().filter(e -> !level.entities().contains(e))
                .map(this::name).collect(Collectors.joining(", ")));
        Map<String, Integer> particles = new LinkedHashMap<>();
        // Only particles sent since the snapshot count, summed per particle text: sends of 12 and
        // 3 for the same particle print 15.
        level.particles().subList(particlesBefore, level.particles().size())
                .forEach(p -> particles.merge(String.valueOf(p.particle()), p.count(), Integer::sum));
        System.out.println("  particles sent: " + (particles.isEmpty() ? "none" : particles));
        System.out.printf(Locale.ROOT, "  caster mana: %.1f%n", MagicData.getPlayerMagicData(caster).getMana());
    }

    /** Each change of block since the snapshot, counted by what it was and what it is now. */
    private Map<String, Integer> blockChanges(Map<BlockPos, BlockState> before) {
        Map<String, Integer> changes = new LinkedHashMap<>();
        Map<BlockPos, BlockState> now = level.blocks();
        now.forEach((pos, state) -> {
            BlockState was = before.getOrDefault(pos, Blocks.f_50016_.m_49966_());
            if (was != state) changes.merge(was + " -> " + state, 1, Integer::sum);
        });
        before.forEach((pos, state) -> {
            if (!now.containsKey(pos)) changes.merge(state + " -> air", 1, Integer::sum);
        });
        return changes;
    }

    private static int total(Map<String, Integer> changes) {
        // The total of all counts; an empty map gives 0, which no change beats in the peak search.
        return changes.values().stream().mapToInt(Integer::intValue).sum();
    }

    private static String shown(Map<String, Integer> changes) {
        return changes.isEmpty() ? "none" : changes.toString();
    }

    /**
     * Only entries appended to PLAYED during this tick are printed. The progress bar is printed on
     * tick 1 and every tenth tick, to keep 100 ticks of output short.
     */
    private void clientTick(int tick) {
        int played = ClientSpellCastHelper.PLAYED.size();
        List<String> drawn = ModLoader.tickClient();
        for (String entry : ClientSpellCastHelper.PLAYED.subList(played, ClientSpellCastHelper.PLAYED.size())) {
            System.out.println("  client tick " + tick + ": animation " + entry);
        }
        if (!drawn.isEmpty() && (tick == 1 || tick % 10 == 0)) {
            System.out.println("  client tick " + tick + ": progress bar " + String.join(" ; ", drawn));
        }
    }

    private String name(Entity e) {
        return names.computeIfAbsent(e, k -> {
            // The type's text with "minecraft:" removed, numbered per type, e.g. the third zombie
            // named becomes zombie#3.
            String type = String.valueOf(k.m_6095_()).replace("minecraft:", "");
            return type + "#" + typeCounts.merge(type, 1, Integer::sum);
        });
    }

    private String describe(Entity e) {
        // The name is padded to 22 characters to line the columns up. Living entities add health
        // and any effects, and a positive value from m_20094_ is appended with a "t" suffix.
        StringBuilder s = new StringBuilder(String.format(Locale.ROOT, "%-22s %s", name(e), e.m_20182_()));
        if (e instanceof LivingEntity living) {
            s.append(String.format(Locale.ROOT, " hp %.2f/%.0f", living.m_21223_(), living.m_21233_()));
            if (!living.m_21220_().isEmpty()) s.append(" effects ").append(living.m_21220_());
        }
        if (e.m_20094_() > 0) s.append(" fire ").append(e.m_20094_()).append("t");
        return s.toString();
    }
}
