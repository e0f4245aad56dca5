package de.cynotor.linkedenderchest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public class Methoden {

	/**
	 * Reads back a colour saved by its enum name, as saveToFile writes it.
	 */
	public static DyeColor dyeColorFromName(String name) {
		// Throws IllegalArgumentException for a name that is no colour and NullPointerException
		// for null.
		return DyeColor.valueOf(name);
	}
	
	public static Material dyeWool(DyeColor color) {
		// LIGHT_BLUE gives LIGHT_BLUE_WOOL; a name with no such material throws
		// IllegalArgumentException.
		return Material.valueOf(color.name()+"_WOOL");
	}
	
	/**
	 * The colour of a dye item, or null for any other material.
	 */
	public static DyeColor dyeWoolDye(Material m) {
		if(m.name().endsWith("_DYE")) {
			// RED_DYE minus its four-letter _DYE suffix gives RED.
			return DyeColor.valueOf(m.name().substring(0, m.name().length()-4));
		}
		return null;
	}
	
	/**
	 * Writes the size and then every slot, so fromBase64 gives the same inventory back.
	 */
	public static String toBase64(Inventory inv) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes);
			out.writeInt(inv.getSize());
			for(int i=0; i<inv.getSize(); i++) {
				// Empty slots go in as null, so every slot keeps its position.
				out.writeObject(inv.getItem(i));
			}
			out.close();
			return Base64.getEncoder().encodeToString(bytes.toByteArray());
		} catch (IOException ex) {
			throw new IllegalStateException("Unable to save the inventory", ex);
		}
	}
	
	public static Inventory fromBase64(String data, String title) {
		try {
			BukkitObjectInputStream in = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)));
			// Only size and items are stored, so the title is the caller's and the holder is null.
			Inventory inv = Bukkit.createInventory(null, in.readInt(), title);
			for(int i=0; i<inv.getSize(); i++) {
				inv.setItem(i, (ItemStack) in.readObject());
			}
			in.close();
			return inv;
		} catch (IOException | ClassNotFoundException ex) {
			throw new IllegalStateException("Unable to load the inventory", ex);
		}
	}
}
