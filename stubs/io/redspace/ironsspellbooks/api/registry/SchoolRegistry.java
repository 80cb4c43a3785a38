// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package io.redspace.ironsspellbooks.api.registry;

import java.util.HashMap;
import java.util.Map;

import io.redspace.ironsspellbooks.api.spells.SchoolType;
import net.minecraft.resources.ResourceLocation;

public class SchoolRegistry {
    private static final Map<ResourceLocation, SchoolType> SCHOOLS = new HashMap<>();
    public static final ResourceLocation NATURE_RESOURCE = school("nature");
    public static final ResourceLocation EVOCATION_RESOURCE = school("evocation");

    static {
        for (String name : new String[]{"fire", "ice", "holy", "ender", "blood", "eldritch"}) {
            school(name);
        }
    }

    private static ResourceLocation school(String name) {
        ResourceLocation id = new ResourceLocation("irons_spellbooks", name);
        SCHOOLS.put(id, new SchoolType(new ResourceLocation("irons_spellbooks", name + "_magic")));
        return id;
    }

    /** The school under the id, or null for an unknown one. */
    public static SchoolType getSchool(ResourceLocation id) { return SCHOOLS.get(id); }
}
