// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private boolean showArms;

    public ArmorStand(Level level, double x, double y, double z) {
        super(EntityType.f_20529_, level);
        m_6034_(x, y, z);
    }

    public void m_31675_(boolean showArms) { this.showArms = showArms; }

    public boolean m_31671_() { return showArms; }
}
