package com.example.myspellsaddon;

import example.Example;

import net.minecraft.world.entity.LivingEntity;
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

    protected static float hp(LivingEntity e) {
        return e.m_21223_();
    }
}
