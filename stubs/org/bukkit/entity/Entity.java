// Stand-in for the Bukkit API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;

public class Entity {
    private final Location location;
    private final EntityEquipment equipment = new EntityEquipment();
    private boolean valid = true;

    public Entity(Location location) { this.location = location.clone(); }
    public Location getLocation() { return location.clone(); }
    public EntityEquipment getEquipment() { return equipment; }
    public boolean isValid() { return valid; }
    public void remove() { valid = false; }
}
