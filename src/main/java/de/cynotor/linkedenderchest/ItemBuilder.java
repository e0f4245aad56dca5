/*
 * Wraps one ItemStack and changes its display name, lore, enchantments, item flags and a byte tag
 * in persistent data, each change going through meta(), which edits the meta, writes it back and
 * returns the builder so calls can be chained. build hands back the same wrapped stack, not a
 * copy, so builder calls made after build still change that item, and the ItemStack constructor
 * wraps the caller's stack itself.
 */
package de.cynotor.linkedenderchest;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class ItemBuilder {

	private final ItemStack item;
	
	public ItemBuilder(Material m) {
		this(new ItemStack(m));
	}
	
	public ItemBuilder(ItemStack item) {
		this.item = item;
	}
	
	// getItemMeta hands out a copy, so every change is written back to the item.
	private ItemBuilder meta(Consumer<ItemMeta> change) {
		ItemMeta meta = item.getItemMeta();
		change.accept(meta);
		item.setItemMeta(meta);
		return this;
	}
	
	public ItemBuilder setName(String name) {
		return meta(meta -> meta.setDisplayName(name));
	}
	
	public ItemBuilder addLoreLine(String line) {
		return meta(meta -> {
			// An item without lore starts from a new list, so the first call gives a one-line lore
			// and each later call appends one line after the earlier ones.
			List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
			lore.add(line);
			meta.setLore(lore);
		});
	}
	
	public ItemBuilder addEnchant(Enchantment ench, int level) {
		// Passing true lets the level go past the enchantment's normal maximum, so a level such as
		// 10 is kept as given.
		return meta(meta -> meta.addEnchant(ench, level, true));
	}
	
	public ItemBuilder addItemFlag(ItemFlag flag) {
		return meta(meta -> meta.addItemFlags(flag));
	}
	
	/**
	 * The tag is kept in the item's persistent data under minecraft:key.
	 */
	public ItemBuilder addCustomNBT(String key, boolean value) {
		return meta(meta -> meta.getPersistentDataContainer().set(NamespacedKey.minecraft(key), PersistentDataType.BYTE, (byte) (value ? 1 : 0)));
	}
	
	public boolean hasCustomNBT(String key) {
		ItemMeta meta = item.getItemMeta();
		// Only checks that a byte is stored under the key, so a tag written as false still counts
		// as present; a stack whose meta is null gives false.
		return meta != null && meta.getPersistentDataContainer().has(NamespacedKey.minecraft(key), PersistentDataType.BYTE);
	}
	
	public ItemStack build() {
		return item;
	}
}
