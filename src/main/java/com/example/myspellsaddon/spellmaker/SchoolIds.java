package com.example.myspellsaddon.spellmaker;

import net.minecraft.resources.ResourceLocation;

/** Turns a school id into a piece of a spell ID. */
public final class SchoolIds {
    private SchoolIds() {
    }

    /**
     * "irons_spellbooks:fire" gives "fire"; a school of another namespace keeps it, "mymod:frost" gives
     * "mymod_frost". Anything else has each character outside [a-z0-9_] replaced by '_'.
     */
    public static String suffix(String schoolId) {
        ResourceLocation id = ResourceLocation.m_135820_(schoolId);
        if (id == null) return schoolId.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
        String path = id.m_135815_().replaceAll("[^a-z0-9_]", "_");
        return id.m_135827_().equals("irons_spellbooks") ? path : id.m_135827_().replaceAll("[^a-z0-9_]", "_") + "_" + path;
    }
}
