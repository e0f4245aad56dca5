// Stand-in for the Bukkit API.
package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Serializable, Cloneable {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new HashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private PersistentDataContainer data = new PersistentDataContainer();

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public boolean hasLore() { return lore != null; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    /**
     * ignoreLimit is not used, so any level is stored, where Bukkit refuses levels outside the
     * enchantment's range unless it is true.
     */
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLimit) { return !Objects.equals(enchants.put(ench, level), level); }
    public void addItemFlags(ItemFlag... add) { flags.addAll(List.of(add)); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.setLore(lore);
        copy.enchants = new HashMap<>(enchants);
        copy.flags = EnumSet.copyOf(flags);
        copy.data = data.clone();
        return copy;
    }

    @Override public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(m.displayName, displayName) && Objects.equals(m.lore, lore)
                && m.enchants.equals(enchants) && m.flags.equals(flags) && m.data.equals(data);
    }

    @Override public int hashCode() { return Objects.hash(displayName, lore, enchants, flags, data); }
    @Override public String toString() { return displayName == null ? "" : " \"" + displayName + "\""; }
}
