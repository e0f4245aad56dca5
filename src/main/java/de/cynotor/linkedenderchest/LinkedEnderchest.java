/*
 * A Bukkit plugin that adds a craftable, NBT-tagged ender chest which, once placed, is tracked as
 * a LinkedEC in static maps keyed by block location and persisted through its own save file.
 * Placing the tagged item registers a chest, breaking it unregisters it and drops the item back,
 * and sneaking owners configure it with diamonds, redstone torches or dyes. Right clicks open an
 * inventory fetched by name through getInventory, which caches inventories in linkedInventorys and
 * stores each as a Base64 string in a YAML file. A repeating task moves chests whose world is
 * unavailable to a delayed list and re-registers them once it loads, refreshes holograms and
 * physics, and saves all cached inventories periodically and on disable.
 */
package de.cynotor.linkedenderchest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.type.EnderChest;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;

public class LinkedEnderchest extends JavaPlugin implements Listener{

	/**
	 * Set in onEnable before the ticker starts, because the ticker passes it to the scheduler as
	 * the owning plugin.
	 */
	public static LinkedEnderchest main = null;
	/**
	 * The crafted item, reused as the drop when a registered chest is broken so that its custom
	 * tag survives and placing it registers a new chest.
	 */
	public static ItemStack LINKED_ENDERCHEST = null;
	
	/**
	 * Registered chests by block location; an entry is moved to delayed when its block or world is
	 * unavailable and added back once the world exists.
	 */
	public static HashMap<Location, LinkedEC> linkedEnderchests = new HashMap<Location, LinkedEC>();
	/**
	 * Cache of inventories by file name, filled lazily by getInventory and written out by
	 * saveInventorys.
	 */
	public static HashMap<String, Inventory> linkedInventorys = new HashMap<String, Inventory>();
	public static HashMap<UUID, String> openInventorys = new HashMap<UUID, String>();
	
	/**
	 * Chests whose world could not be resolved yet; the ticker retries each of them on every run.
	 */
	public static ArrayList<LinkedEC> delayed = new ArrayList<>();

	@Override
	public void onDisable() {
		// Holograms are removed and viewers closed before saving, so the saved contents are those
		// left after every view is closed.
		linkedEnderchests.values().forEach(linkedec -> linkedec.removeHolo());
		
		linkedInventorys.values().forEach(inv -> {
			
			// The viewers are copied so that closing each view does not change the list being
			// walked.
			List<HumanEntity> players = new ArrayList<>(inv.getViewers());
			players.forEach(he -> he.closeInventory());
		});
		
		saveInventorys();
	}

	@Override
	public void onEnable() {
		// Must be assigned first, because ticker uses it when it schedules the task.
		main = this;
		LINKED_ENDERCHEST = addLinkedEnderChestCraftingRecipe();
		
		Bukkit.getPluginManager().registerEvents(this, this);
		
		loadData();
		// Started after loadData, so the first run already sees the loaded and delayed chests.
		ticker();
	}

	private void ticker() {
		// Runs every 8 ticks after a 10-tick start delay.
		Bukkit.getScheduler().runTaskTimer(main, new Runnable() {

			// Kept in the anonymous Runnable so it counts across runs.
			int saveticker = 0;
			public void run() {
				saveticker++;
				
				List<Location> rem = new ArrayList<>();
				
				// A copy of the keys, because checkHolos unregisters a chest whose block is gone.
				for(Location loc:new ArrayList<>(linkedEnderchests.keySet())) {
					Block b = loc.isWorldLoaded() ? loc.getBlock() : null;
					LinkedEC linkedec = linkedEnderchests.get(loc);
					
					// Holograms are only checked while the chunk and its entities are loaded, so they
					// are not handled against unloaded chunks and no chunk is loaded for them.
					if(b != null && b.getWorld().isChunkLoaded(b.getX() >> 4, b.getZ() >> 4) && loc.getChunk().isEntitiesLoaded()) {
						linkedec.checkHolos();
					}
					
					boolean delay = false;
					// A chest is delayed when its location's world is not loaded, when the block
					// has no world, or when no world with its stored worldname exists.
					if(b == null) {
						delay = true;
					}else if(b.getWorld() == null) {
						delay = true;
					}else if(Bukkit.getWorld(linkedec.worldname) == null) {
						delay = true;
					}
					
					if(delay) {
						rem.add(loc);
						delayed.add(linkedec);
					}
				}
				
				rem.forEach(l -> linkedEnderchests.remove(l));
				
				List<LinkedEC> torem = new ArrayList<>();
				for(LinkedEC ec:delayed) {
					World w = Bukkit.getWorld(ec.worldname);
					if(w != null) {
						// Worlddata is available. no delay needed
						ec.block = w.getBlockAt(ec.x, ec.y, ec.z);
						ec.ready = true;
						ec.spawnHolo();
						linkedEnderchests.put(ec.block.getLocation(), ec);
						torem.add(ec);
					}
				}
				// Entries are removed after the loop, since removing from an ArrayList inside its
				// for-each loop throws ConcurrentModificationException.
				torem.forEach(ec -> delayed.remove(ec));
				
				
				linkedEnderchests.values().forEach(linkedec -> {
					linkedec.updateHolo(false);
					linkedec.applyPhysics();
				});
				
				// 750 runs of 8 ticks are 6000 ticks, about five minutes at 20 ticks per second.
				if(saveticker >= 750) { // save inventories every 750 runs
					saveticker = 0;
					saveInventorys();
				}
				
			}
		}, 10,  8);
		
	}
	
	/**
	 * Each cached inventory goes into a file named after its key; the existing file is loaded
	 * first so other keys in it are kept, and a failed save is printed and the loop goes on to the
	 * next inventory.
	 */
	private void saveInventorys() {
		for(String invname: linkedInventorys.keySet()) {
			Inventory inv = linkedInventorys.get(invname);
			
			File dir = new File("plugins/LinkedEnderchest/Inventorys");
			if(!dir.exists()) {
				dir.mkdirs();
			}
			File invfile = new File(dir, invname);
			
			YamlConfiguration cfg = YamlConfiguration.loadConfiguration(invfile);
			cfg.set("Inventory", Methoden.toBase64(inv));
			try {
				cfg.save(invfile);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	

	/**
	 * Reads every .yml file under positions; a resolved chest whose block is no longer an ender
	 * chest has its save file removed, and an unresolved one waits in delayed for the ticker.
	 */
	private void loadData() {
		File dir = new File("plugins/LinkedEnderchest/positions");
		if(!dir.exists()) {
			dir.mkdirs();
		}
		
		for(File file:dir.listFiles()) {
			if(file.getName().endsWith(".yml")) {
				LinkedEC linkedec = new LinkedEC();
				linkedec.loadDataFromConfig(YamlConfiguration.loadConfiguration(file));
				if(linkedec.ready) {
					if(linkedec.block.getType() != Material.ENDER_CHEST) {
						linkedec.removeSaveFile();
					}else {
						linkedEnderchests.put(linkedec.block.getLocation(), linkedec);
						linkedec.spawnHolo();
					}
				}else {
					delayed.add(linkedec);
				}
				
			}
		}
	}

	/**
	 * Returns the removed LinkedEC, or null when nothing is registered at that location.
	 */
	public static LinkedEC unregisterEnderchest(Block ec) {
		if(linkedEnderchests.containsKey(ec.getLocation())) {
			LinkedEC linkedec = linkedEnderchests.get(ec.getLocation());
			
			linkedEnderchests.remove(ec.getLocation());
			return linkedec;
		}
		return null;
	}
	
	
	@EventHandler
	public void onClick(PlayerInteractEvent e) {
		if(e.getClickedBlock() != null) {
			
			Player p = e.getPlayer();
			Block b = e.getClickedBlock();
			
			// The item is taken from the hand that fired the event, so an off-hand click uses the
			// off-hand item.
			ItemStack hand = e.getHand() == EquipmentSlot.HAND ? p.getEquipment().getItemInMainHand() : p.getEquipment().getItemInOffHand();
			
			if(linkedEnderchests.containsKey(b.getLocation())) {
				LinkedEC linkedec = linkedEnderchests.get(b.getLocation());
				
				boolean isTheOwner = linkedec.ownerid.equals(p.getUniqueId());
				boolean done = false;
				// Only the owner, while sneaking, can change settings; the done flag lets a click
				// perform at most one change.
				if(p.isSneaking() && isTheOwner) {
					if(hand != null) {

						Material m = hand.getType();
						
						if(!done && m == Material.DIAMOND) {
							linkedec.privateChest = !linkedec.privateChest;
							
							if(linkedec.privateChest) {
								p.sendMessage("§2This is now your private Enderchest. Other Players can't open it now.");
							}else {
								p.sendMessage("§cThis is now a public Enderchest. Other Players can open it now.");
							}
							done = true;
						}
						
						
						if(!done && m == Material.REDSTONE_TORCH) {
							linkedec.allowHoppers = !linkedec.allowHoppers;
							
							if(linkedec.allowHoppers) {
								p.sendMessage("§2Hoppers may now work with this Enderchest.");
							}else {
								p.sendMessage("§cHoppers are disabled for this Enderchest.");
							}
							done = true;
						}
						
						
						// A non-null result means the held material gives a DyeColor for the
						// colour code.
						if(!done && Methoden.dyeWoolDye(m) != null) {
							
							DyeColor dc = Methoden.dyeWoolDye(m);
							BlockFace bf = e.getBlockFace();
							
							EnderChest ec = (EnderChest) b.getBlockData();
							if(ec instanceof Directional) {
								BlockFace facing = ec.getFacing();
								
								// -10 marks a clicked face that sets no colour. The top face sets
								// color2, the side on the left of a player facing the chest's
								// front sets color1, and the right side sets color3; for a chest
								// facing NORTH, EAST gives 1 and WEST gives -1, while a click on
								// its NORTH or SOUTH face sets nothing and falls through to
								// opening.
								int target =-10;
								if(facing == BlockFace.NORTH) {
									if(bf == BlockFace.UP) {target = 0;}
									if(bf == BlockFace.EAST) {target = 1;}
									if(bf == BlockFace.WEST) {target = -1;}
								}else if(facing == BlockFace.EAST) {
									if(bf == BlockFace.UP) {target = 0;}
									if(bf == BlockFace.NORTH) {target = -1;}
									if(bf == BlockFace.SOUTH) {target = 1;}
								}else if(facing == BlockFace.SOUTH) {
									if(bf == BlockFace.UP) {target = 0;}
									if(bf == BlockFace.EAST) {target = -1;}
									if(bf == BlockFace.WEST) {target = 1;}
								}else if(facing == BlockFace.WEST) {
									if(bf == BlockFace.UP) {target = 0;}
									if(bf == BlockFace.NORTH) {target = 1;}
									if(bf == BlockFace.SOUTH) {target = -1;}
								}
								
								
								if(target != -10) {
									if(target == 1) {linkedec.color1 = dc;}
									if(target == 0) {linkedec.color2 = dc;}
									if(target == -1) {linkedec.color3 = dc;}
									done = true;
								}
							}
							
						}
						
					}
				}
				
				
				// After a change the hologram and save file are refreshed, the default action is
				// cancelled and one item is taken from the hand that was used, with an emptied
				// stack replaced by AIR.
				if(done) {
					linkedec.updateHolo(true);
					linkedec.saveToFile();
					
					e.setCancelled(true);
					
					hand.setAmount(hand.getAmount()-1);
					if(hand.getAmount() == 0) {
						hand = new ItemStack(Material.AIR);
					}
					if(e.getHand() == EquipmentSlot.HAND) {
						p.getEquipment().setItemInMainHand(hand);
					}else {
						p.getEquipment().setItemInOffHand(hand);
					}
				}
				
				
				// Only the main-hand event opens the chest, so a click does not open it a second
				// time for the off hand.
				if(!done && e.getAction() == Action.RIGHT_CLICK_BLOCK && e.getHand() == EquipmentSlot.HAND){
					// open if player is sneaking with an empty hand OR player is not sneaking
					if(!((linkedec.privateChest && isTheOwner) || !linkedec.privateChest)) {
						String ownername = Bukkit.getOfflinePlayer(linkedec.ownerid).getName();
						p.sendMessage("§cThis Linked Enderchest belongs to "+ownername+" and is set to privat!");
						
						e.setCancelled(true);
					}
					else if( (hand == null || hand.getType() == Material.AIR) && p.isSneaking() || !p.isSneaking()){
						linkedec.openInventory(p);
						e.setCancelled(true);
					}
				}
			}
		}
	}
	

	@EventHandler
	public void onCloseInv(InventoryCloseEvent e) {
		Player p = (Player) e.getPlayer();
		
		if(openInventorys.containsKey(p.getUniqueId())) {
			p.playSound(p.getEyeLocation(), Sound.BLOCK_ENDER_CHEST_CLOSE, 1f, 1f);
			openInventorys.remove(p.getUniqueId());
		}
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		
		// Uses the same key as the recipe added in addLinkedEnderChestCraftingRecipe, so joining
		// players get that recipe unlocked.
		e.getPlayer().discoverRecipe(NamespacedKey.minecraft("de/cynotor/linkedenderchest"));
	}
	
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) {
		Block b = e.getBlock();
		// Normal drops are suppressed and LINKED_ENDERCHEST is dropped at the block centre
		// instead, keeping the tag for re-placement.
		if(!e.isCancelled() && linkedEnderchests.containsKey(b.getLocation())) {
			LinkedEC linkedec = unregisterEnderchest(b);
			linkedec.removeHolo();
			linkedec.removeSaveFile();
			
			e.setDropItems(false);
			b.getWorld().dropItemNaturally(b.getLocation().add(0.5, 0.5, 0.5), LINKED_ENDERCHEST);
			
			
			linkedEnderchests.remove(b.getLocation());
			
		}
	}
	
	@EventHandler
	public void onBlockPlace(BlockPlaceEvent e) {
		Block b = e.getBlock();
		ItemStack hand = e.getItemInHand();
		if(hand == null) { return; }
		if(e.isCancelled()) {return;}
		if(!e.canBuild()) { return; }
		ItemBuilder ib = new ItemBuilder(hand);
		
		// Only items carrying the same tag key as the crafted item create a chest, owned by the
		// placing player.
		if(ib.hasCustomNBT("de/cynotor/linkedenderchest")) {
			
			LinkedEC linkedec = new LinkedEC(b, e.getPlayer().getUniqueId());
			linkedec.spawnHolo();
			linkedec.saveToFile();
			
			linkedEnderchests.put(b.getLocation(), linkedec);
		}
		
	}
	
	
	private static ItemStack addLinkedEnderChestCraftingRecipe() {
		
		ItemStack item = new ItemBuilder(Material.ENDER_CHEST)
				.setName("§6LinkedEnderchest")
				.addCustomNBT("de/cynotor/linkedenderchest", true)
				.addLoreLine("§7Place this Enderchest")
				.addLoreLine("§7and configure it with:")
				.addLoreLine("§7 Redstone-Torch: Toggle Hopper on/off")
				.addLoreLine("§7 Dye: Set the Color-Code")
				.addLoreLine("§7 Diamond: Set Private/Public")
				.addEnchant(Enchantment.DURABILITY, 1)
				.addItemFlag(ItemFlag.HIDE_ENCHANTS)
				.build();
		
		ShapedRecipe slr = new ShapedRecipe(NamespacedKey.minecraft("de/cynotor/linkedenderchest"), item);
		// An ender chest in the centre, netherite ingots directly above and below it, and diamonds
		// in the six remaining slots.
		slr.shape("axa", "aba", "axa");
		slr.setIngredient('b', Material.ENDER_CHEST);
		slr.setIngredient('x', Material.NETHERITE_INGOT);
		slr.setIngredient('a', Material.DIAMOND);
		

		Bukkit.getServer().addRecipe(slr);
		
		
		return item;
	}

	/**
	 * Returns the cached inventory; on a miss it decodes the stored file, or creates an empty
	 * 54-slot inventory and writes its file at once so the next lookup finds it.
	 */
	public static Inventory getInventory(String name) {
		
		
		if(!linkedInventorys.containsKey(name)) {
			
			File dir = new File("plugins/LinkedEnderchest/Inventorys");

			if(!dir.exists()) {
				dir.mkdirs();
			}
			File invfile = new File(dir, name);
			YamlConfiguration cfg = YamlConfiguration.loadConfiguration(invfile);
			
			if(invfile.exists()) {
				linkedInventorys.put(name, Methoden.fromBase64(cfg.getString("Inventory"), getSweetInvName(name)));
			}else {
				Inventory inv = Bukkit.createInventory(null, 54, getSweetInvName(name));
				cfg.set("Inventory", Methoden.toBase64(inv));
				linkedInventorys.put(name, inv);
				
				try {
					cfg.save(invfile);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return linkedInventorys.get(name);
	}
	
	
	private static String getSweetInvName(String name) {
		String sweetName = "Linked-EC ";
		String cols = name;
		
		// A name with one slash is treated as private, and only the part after the slash supplies
		// the colours.
		if(name.split("/").length == 2) {
			sweetName += "(Private) ";
			cols = name.split("/")[1];
		}
		
		// For "RED BLUE GREEN.yml" the loop gives "Linked-EC Red-Blue-Green".
		cols = cols.replace(".yml", "");
		String[] colors = cols.split(" ");
		
		int i = 0;
		
		// A private title shows two letters of each colour word, a public one the whole word: with
		// the limit 3, "RED" splits into "R", "E", "D" and gives "Re"; with 2, into "R", "ED" and gives "Red".
		int splits = (name.split("/").length == 2) ? 3 : 2;
		for(String c:colors) {
			String part1 = c.split("", splits)[0];
			String part2 = c.split("", splits)[1].toLowerCase();
			
			sweetName += part1+part2;
			
			// A hyphen follows only the first two words, so three colours produce exactly two
			// separators.
			if(i < 2)
				sweetName += "-";
			i++;
		}
		return sweetName;
		
	}
	
}
