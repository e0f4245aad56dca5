// Stand-in for the Bukkit API.
package org.bukkit.entity;

import org.bukkit.Location;

/** Spawns, holds a helmet and goes invalid on removal; the looks it is given change nothing here. */
public class ArmorStand extends Entity {
    public ArmorStand(Location location) { super(location); }
    public void setSmall(boolean small) {}
    public void setPersistent(boolean persistent) {}
    public void setInvisible(boolean invisible) {}
    public void setCustomName(String customName) {}
    public void setCustomNameVisible(boolean visible) {}
    public void setInvulnerable(boolean invulnerable) {}
    public void setMarker(boolean marker) {}
}
