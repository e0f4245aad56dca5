// Stand-in for the Bukkit API.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Hopper extends BlockState {
    private final Inventory inventory;

    public Hopper(Block block, Inventory inventory) { super(block); this.inventory = inventory; }
    public Inventory getInventory() { return inventory; }
}
