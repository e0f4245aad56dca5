// Stand-in for the Bukkit API.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Serializable, Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }
    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    /**
     * Always 64 here, whatever the material; Bukkit gives the material's own limit, such as 1 or
     * 16.
     */
    public int getMaxStackSize() { return 64; }
    /** A copy of the meta, null for air. */
    public ItemMeta getItemMeta() { return type.isAir() ? null : meta.clone(); }
    public boolean setItemMeta(ItemMeta meta) { this.meta = meta.clone(); return true; }
    public boolean isSimilar(ItemStack o) { return o != null && o.type == type && o.meta.equals(meta); }

    @Override public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta.clone();
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof ItemStack s && isSimilar(s) && s.amount == amount; }
    @Override public int hashCode() { return Objects.hash(type, amount, meta); }
    @Override public String toString() { return amount + "x " + type + meta; }
}
