// Stand-in for the Bukkit API.
package org.bukkit.inventory;

import org.bukkit.Material;

public class EntityEquipment {
    /**
     * Setters keep null as given, where Bukkit stores air.
     */
    private ItemStack mainHand = new ItemStack(Material.AIR), offHand = new ItemStack(Material.AIR), helmet = new ItemStack(Material.AIR);

    public ItemStack getItemInMainHand() { return mainHand; }
    public void setItemInMainHand(ItemStack item) { mainHand = item; }
    public ItemStack getItemInOffHand() { return offHand; }
    public void setItemInOffHand(ItemStack item) { offHand = item; }
    public ItemStack getHelmet() { return helmet; }
    public void setHelmet(ItemStack item) { helmet = item; }
}
