// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.resources;

public class ResourceLocation {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        if (!valid(namespace) || !valid(path)) {
            throw new IllegalArgumentException("Non [a-z0-9_.-/] character in location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    private static boolean valid(String s) {
        return s != null && s.chars().allMatch(c -> c >= 'a' && c <= 'z' || c >= '0' && c <= '9'
                || c == '_' || c == '.' || c == '-' || c == '/');
    }

    /** tryParse: "ns:path", or "path" or ":path" in the minecraft namespace; null when it is not a valid id. */
    public static ResourceLocation m_135820_(String s) {
        if (s == null) return null;
        int colon = s.indexOf(':');
        String ns = colon < 1 ? "minecraft" : s.substring(0, colon);
        String path = colon < 0 ? s : s.substring(colon + 1);
        return valid(ns) && valid(path) ? new ResourceLocation(ns, path) : null;
    }

    public String m_135827_() { return namespace; }

    public String m_135815_() { return path; }

    @Override public String toString() { return namespace + ":" + path; }

    @Override public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
}
