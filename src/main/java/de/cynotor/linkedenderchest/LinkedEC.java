/*
 * Models one linked ender chest: a placed block whose three wool colours, plus the owner's UUID
 * when the chest is private, form the key under which its inventory is fetched from
 * LinkedEnderchest. Chests with the same key open the same inventory, and hoppers around the block
 * move items into or out of that inventory through applyPhysics. The chest's settings and position
 * are stored in a YAML file named after its block coordinates. It also spawns five small armor
 * stands as a display: three coloured wool blocks, a diamond when private, and a hopper when
 * hoppers are allowed. The field ready guards the block-dependent work.
 */
package de.cynotor.linkedenderchest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Hopper;
import org.bukkit.block.data.type.EnderChest;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class LinkedEC {
	
	/**
	 * Used as a key prefix only when privateChest is set, so private chests with equal colours are
	 * grouped per owner.
	 */
	public UUID ownerid;
	
	public boolean privateChest = false;
	public boolean allowHoppers = true;
	
	public Block block;
	public DyeColor color1 = DyeColor.WHITE, color2=DyeColor.WHITE, color3 = DyeColor.WHITE;
	/**
	 * True only once block has been set; false when the saved world is not loaded.
	 */
	public boolean ready;
	/**
	 * Filled by spawnHolo in a fixed order that updateHolo relies on: colour 1, colour 2, colour
	 * 3, private marker, hopper marker.
	 */
	public List<ArmorStand> holos = new ArrayList<>();
	
	public String worldname = "";
	public int x=0,y=0,z=0;
	
	/**
	 * Starts not ready; loadDataFromConfig is expected to fill the fields afterwards.
	 */
	public LinkedEC() {
		ready = false;
	}
	
	public LinkedEC(Block b, UUID p) {
		this.block = b;
		this.ownerid = p;
		ready = true;
		
		worldname = b.getWorld().getName();
		x = b.getX();
		y = b.getY();
		z = b.getZ();
		
		LinkedEnderchest.getInventory(getInventorySafeName());
	}
	
	
	/**
	 * Privacy, owner and colours are read before the inventory lookup at the end, because all of
	 * them feed getInventorySafeName. A missing OwnerID makes UUID.fromString fail on null.
	 */
	public void loadDataFromConfig(FileConfiguration cfg) {
		
		privateChest = cfg.getBoolean("Private");
		ownerid = UUID.fromString(cfg.getString("OwnerID"));
		allowHoppers = cfg.getBoolean("allowHoppers");
		
		color1 = Methoden.dyeColorFromName( cfg.getString("Code.Color1") );
		color2 = Methoden.dyeColorFromName( cfg.getString("Code.Color2") );
		color3 = Methoden.dyeColorFromName( cfg.getString("Code.Color3") );
		
		worldname = cfg.getString("Pos.World");
		World w = Bukkit.getWorld(worldname);
		x = cfg.getInt("Pos.X");
		y = cfg.getInt("Pos.Y");
		z = cfg.getInt("Pos.Z");
		
		// If the world is not loaded, the coordinates are kept but block stays unset and the chest
		// stays not ready.
		if(w != null) {
			block = w.getBlockAt(x, y, z);
			ready = true;
		} else {
			ready = false;
		}
		
		LinkedEnderchest.getInventory(getInventorySafeName());
	}
	
	public void saveToFile() {
		File dir = new File("plugins/LinkedEnderchest/positions");
		if(!dir.exists()) {
			dir.mkdirs();
		}
		
		// The file name comes from the live block, so block must be set before saving.
		File configfile = new File(dir, getEnderChestSafeName());
		FileConfiguration cfg = YamlConfiguration.loadConfiguration(configfile);
	
		cfg.set("Private", privateChest);
		cfg.set("OwnerID", this.ownerid.toString());
		cfg.set("allowHoppers", allowHoppers);
		cfg.set("Pos.World", block.getWorld().getName());
		cfg.set("Pos.X", block.getX());
		cfg.set("Pos.Y", block.getY());
		cfg.set("Pos.Z", block.getZ());
		
		cfg.set("Code.Color1", color1.toString());
		cfg.set("Code.Color2", color2.toString());
		cfg.set("Code.Color3", color3.toString());
		
		try{
			cfg.save(configfile);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	
	public void applyPhysics() {
		// Not-ready chests have no block to inspect.
		if( (!ready) || (!allowHoppers) ) {
			return;
		}
		// Shifting by 4 turns block coordinates into chunk coordinates, e.g. x = 37 gives chunk 2
		// and x = -1 gives chunk -1, so unloaded chunks are skipped without loading them.
		if(!block.getWorld().isChunkLoaded(block.getX() >> 4, block.getZ() >> 4)) {
			return;
		}
		
		Block self = this.block;
		Block up = block.getRelative(BlockFace.UP);
		Block down = block.getRelative(BlockFace.DOWN);
		Block north = block.getRelative(BlockFace.NORTH);
		Block east = block.getRelative(BlockFace.EAST);
		Block south = block.getRelative(BlockFace.SOUTH);
		Block west = block.getRelative(BlockFace.WEST);
		
		// A hopper below pulls out of the chest whatever way it faces; hoppers on top or at the
		// sides push in only if they point at this block.
		if(down.getType() == Material.HOPPER) {
			Hopper hop = (Hopper) down.getState();
			org.bukkit.block.data.type.Hopper blockdata = (org.bukkit.block.data.type.Hopper) hop.getBlockData();
			if( blockdata.isEnabled() ) {
				LinkedECPhysics.outputItem(LinkedEnderchest.getInventory(getInventorySafeName()), hop);
			}
		}
		if(LinkedECPhysics.isValidHopper(self, up)) {
			LinkedECPhysics.inputItem(LinkedEnderchest.getInventory(getInventorySafeName()), up);
		}
		if(LinkedECPhysics.isValidHopper(self, north)) {
			LinkedECPhysics.inputItem(LinkedEnderchest.getInventory(getInventorySafeName()), north);
		}
		if(LinkedECPhysics.isValidHopper(self, east)) {
			LinkedECPhysics.inputItem(LinkedEnderchest.getInventory(getInventorySafeName()), east);
		}
		if(LinkedECPhysics.isValidHopper(self, south)) {
			LinkedECPhysics.inputItem(LinkedEnderchest.getInventory(getInventorySafeName()), south);
		}
		if(LinkedECPhysics.isValidHopper(self, west)) {
			LinkedECPhysics.inputItem(LinkedEnderchest.getInventory(getInventorySafeName()), west);
		}
		
		
	}
	
	public void removeSaveFile() {
		File dir = new File("plugins/LinkedEnderchest/positions");
		if(!dir.exists()) {
			dir.mkdirs();
		}
		
		File configfile = new File(dir, getEnderChestSafeName());
		
		if(configfile.exists()) {
			configfile.delete();
		}
	}
	
	public String getEnderChestSafeName() {
		// E.g. world "world" at 10, 64, -3 gives "world 10 64 -3.yml".
		return block.getWorld().getName()+" "+block.getX()+" "+block.getY()+" "+block.getZ()+".yml";
	}
	
	public String getInventorySafeName() {
		if(privateChest) {
			// E.g. a private chest gives "<owner-uuid>/RED WHITE BLUE.yml", while a public one
			// with the same colours gives "RED WHITE BLUE.yml", so the two never share an
			// inventory.
			return this.ownerid.toString()+"/"+color1.toString()+" "+color2.toString()+" "+color3.toString()+".yml";
		}else {
			return color1.toString()+" "+color2.toString()+" "+color3.toString()+".yml";
		}
	}
	
	public void openInventory(Player p) {
		String s = getInventorySafeName();
		
		Inventory inv = LinkedEnderchest.getInventory(s);
		
		p.openInventory(inv);
		p.playSound(p.getEyeLocation(), Sound.BLOCK_ENDER_CHEST_OPEN, 1f, 1f);
		// Records which inventory key this player has open, under the player's UUID.
		LinkedEnderchest.openInventorys.put(p.getUniqueId(), s);
	}
	
	public void updateHolo(boolean items) {
		
		if( (ready) && (holos.size() != 0) ) {
			// With items false nothing is changed.
			if(items) {
				// Indexes 0 to 4 follow the order set in spawnHolo.
				holos.get(0).getEquipment().setHelmet(new ItemStack(Methoden.dyeWool(color1)));
				holos.get(1).getEquipment().setHelmet(new ItemStack(Methoden.dyeWool(color2)));
				holos.get(2).getEquipment().setHelmet(new ItemStack(Methoden.dyeWool(color3)));
				if(privateChest) {
					holos.get(3).getEquipment().setHelmet(new ItemStack(Material.DIAMOND));
				}else {
					holos.get(3).getEquipment().setHelmet(new ItemStack(Material.AIR));
				}
				if(allowHoppers) {
					holos.get(4).getEquipment().setHelmet(new ItemStack(Material.HOPPER));
				}else {
					holos.get(4).getEquipment().setHelmet(new ItemStack(Material.AIR));
				}
			}
		}
		
	}
	
	public void spawnHolo() {
		if(ready) {
			if(holos.size() == 0) {
				// If the block is no longer an ender chest, the chest is unregistered and its save
				// file deleted instead of spawning a display.
				if(block.getType() == Material.ENDER_CHEST) {
					EnderChest ec = (EnderChest) block.getBlockData();
					BlockFace facing = ec.getFacing();
					// Centre of the block, half a block lower, so the small stands' helmets sit on
					// the chest lid.
					Location mid = block.getLocation().add(0.5, -0.5, 0.5);
					double d = 0.225;
					
					Location col1 = null;
					// The middle colour sits 0.26 higher; colours 1 and 3 are shifted 0.225 either
					// way across the front face.
					Location col2 = mid.clone().add(0, d+0.035, 0);
					Location col3 = null;
					// The private marker goes 0.62 toward the front and 0.15 lower; the hopper
					// marker goes a further 0.3 below it. SOUTH keeps the default yaw.
					Location privatemode = mid.clone().add(facing.getDirection().multiply(0.62)).add(0, -0.15, 0);
					
					if(facing == BlockFace.NORTH) {
						col1 = mid.clone().add(d, 0, 0);
						col3 = mid.clone().add(-d, 0, 0);
						privatemode.setYaw(180);
					}
					if(facing == BlockFace.EAST) {
						col1 = mid.clone().add(0, 0, d);
						col3 = mid.clone().add(0, 0, -d);
						privatemode.setYaw(270);
					}
					if(facing == BlockFace.SOUTH) {
						col1 = mid.clone().add(-d, 0, 0);
						col3 = mid.clone().add(d, 0, 0);
					}
					if(facing == BlockFace.WEST) {
						col1 = mid.clone().add(0, 0, -d);
						col3 = mid.clone().add(0, 0, d);
						privatemode.setYaw(90);
					}
					
					
					ArmorStand col1_holo = createHolo(col1, " ");
					ArmorStand col2_holo = createHolo(col2, " ");
					ArmorStand col3_holo = createHolo(col3, " ");
					ArmorStand private_holo = createHolo(privatemode, " ");
					ArmorStand hopper_modus = createHolo(privatemode.clone().add(0,-0.3,0) , " ");
					
					col1_holo.getEquipment().setHelmet( new ItemStack(Methoden.dyeWool(color1)));
					col2_holo.getEquipment().setHelmet( new ItemStack(Methoden.dyeWool(color2)));
					col3_holo.getEquipment().setHelmet( new ItemStack(Methoden.dyeWool(color3)));
					
					if(privateChest) {
						private_holo.getEquipment().setHelmet( new ItemStack(Material.DIAMOND));
					}
					

					if(allowHoppers) {
						hopper_modus.getEquipment().setHelmet(new ItemStack(Material.HOPPER));
					}
					
					holos.add(col1_holo);
					holos.add(col2_holo);
					holos.add(col3_holo);
					holos.add(private_holo);
					holos.add(hopper_modus);
					
				}else{
					LinkedEnderchest.unregisterEnderchest(block);
					this.removeSaveFile();
					return;
				}
			}
		}
	}
	
	
	private ArmorStand createHolo(Location loc, String str) {
		return loc.getWorld().spawn(loc, ArmorStand.class, armorStand -> {
			armorStand.setSmall(true);
			// Not persistent, so the stands are not saved with the chunk; checkHolos respawns them
			// when needed.
			armorStand.setPersistent(false);
			armorStand.setInvisible(true);
            armorStand.setCustomName(str);
            armorStand.setCustomNameVisible(false);
            armorStand.setInvulnerable(true);
            armorStand.setMarker(true);
		});
	}
	
	public void removeHolo() {
		if( (ready) && (holos.size() != 0) ) {
			holos.forEach( holo -> {
				holo.remove();
			} );
			holos.clear();
		}
	}

	/**
	 * Respawns the display when no stand in holos is still valid, for example after they were
	 * dropped on chunk unload. It waits until the chunk's entities are loaded.
	 */
	public void checkHolos() {
		boolean isSpawned = false;
		for(ArmorStand armorStand : holos) {
			if(armorStand == null) {
				continue;
			}
			if(!armorStand.isValid()) {
				continue;
			}
			isSpawned = true;
			break;
		}

		if(!isSpawned) {
			
			if(block.getChunk().isEntitiesLoaded()) {
				holos.clear();
				spawnHolo();
			}
		}
	}
}
