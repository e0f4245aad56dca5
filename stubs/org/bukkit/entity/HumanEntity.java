// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

public class HumanEntity extends Entity {
    private final String name;
    private final UUID id;
    private Inventory open;

    public HumanEntity(String name, UUID id, Location location) { super(location); this.name = name; this.id = id; }
    public String getName() { return name; }
    public UUID getUniqueId() { return id; }
    /** The inventory this player is looking at, or null. */
    public Inventory getOpenInventory() { return open; }

    /**
     * No InventoryOpenEvent fires here, unlike Bukkit, where one fires and can be cancelled.
     */
    public void openInventory(Inventory inv) {
        closeInventory();
        open = inv;
        inv.getViewers().add(this);
    }

    public void closeInventory() {
        if (open == null) return;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this));
        open.getViewers().remove(this);
        open = null;
    }
}
