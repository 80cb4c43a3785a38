package com.example.myspellsaddon;

import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;

import example.Example;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** Tests run as a client with its integrated server, so the mod loads its client parts too. */
public abstract class SpellTestBase {
    static {
        FMLEnvironment.dist = Dist.CLIENT;
    }

    /** The start command's world: stone floor, caster at the origin looking along +Z, zombies at z = 3, 6, 10. */
    protected static Example world() {
        return new Example();
    }

    /** Saves a param for the world's caster on the spell with this path, as the start command's key=value does. */
    protected static void save(Example w, String spellPath, String key, String value) {
        SpellMakerTemplates.saveParam(w.caster, Example.spell(spellPath).getSpellResource(), key, value);
    }

    /** A zombie added to the world at the position. */
    protected static Zombie zombie(Example w, double x, double y, double z) {
        Zombie zombie = new Zombie(EntityType.f_20501_, w.level);
        zombie.m_6034_(x, y, z);
        w.level.m_7967_(zombie);
        return zombie;
    }

    /** How many blocks of the level are the block. */
    protected static long count(Example w, Block block) {
        return w.level.blocks().values().stream().filter(s -> s.m_60734_() == block).count();
    }

    protected static float hp(LivingEntity e) {
        return e.m_21223_();
    }
}
