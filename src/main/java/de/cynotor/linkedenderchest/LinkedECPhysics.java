/*
 * Moves items between a linked ender chest's inventory and adjacent hoppers, one item per call.
 * isValidHopper decides whether a hopper feeds the chest. outputItem and inputItem pick the
 * direction and share insertFromAToB.
 */
package de.cynotor.linkedenderchest;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Hopper;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class LinkedECPhysics {

	public static boolean isValidHopper(Block ec, Block hopper) {
		
		if(hopper.getType() == Material.HOPPER) {
			Hopper hop = (Hopper) hopper.getState();
			org.bukkit.block.data.type.Hopper blockdata = (org.bukkit.block.data.type.Hopper) hop.getBlockData();
			if( blockdata.isEnabled() ) {
				BlockFace blockface = blockdata.getFacing();
				// The hopper counts only if the block its facing points to is the ender chest.
				Block enderchest = hopper.getRelative(blockface);
				if(enderchest.equals(ec)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void outputItem(Inventory ecinv, Hopper hop) {
		insertFromAToB(ecinv, hop.getInventory() );
	}
	
	public static void inputItem(Inventory ecinv, Block hopper) {
		Hopper hop = (Hopper) hopper.getState();
		insertFromAToB(hop.getInventory(), ecinv);
	}

	/**
	 * Scans source slots in order and moves a single item from the first stack that fits, e.g. a
	 * stack of 5 becomes 4 and one item is added to the target.
	 */
	private static boolean insertFromAToB(Inventory from, Inventory to) {
		for(int i=0; i<from.getSize(); i++) {
			ItemStack t = from.getItem(i);
			
			if(t == null) continue;
			if(t.getType() == Material.AIR) continue;
			
			if(canFitItem(to, t)) {
				ItemStack tomove = t.clone();
				tomove.setAmount(1);
				t.setAmount(t.getAmount()-1);
				if(t.getAmount() == 0) {
					// A stack emptied to 0 is replaced with air.
					from.setItem(i, new ItemStack(Material.AIR));
				}
				
				to.addItem(tomove);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True on the first empty slot, or on a similar stack below its maximum size.
	 */
	private static boolean canFitItem(Inventory b, ItemStack t) {
		for(int i=0; i<b.getSize(); i++) {
			ItemStack g = b.getItem(i);
			if(g == null) {
				return true;
			}else {
				if(g.getType().isAir()) {
					return true;
				}
				if(g.isSimilar(t)) {
					if(g.getMaxStackSize() != g.getAmount()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	
}
