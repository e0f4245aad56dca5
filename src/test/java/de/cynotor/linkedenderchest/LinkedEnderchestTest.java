package de.cynotor.linkedenderchest;

import static example.ExampleServer.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Hopper;
import org.bukkit.block.data.Directional;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LinkedEnderchestTest {

	Server server;
	World world;
	Player owner, other;
	JavaPlugin plugin;

	@BeforeEach
	void start() throws Exception {
		// The folder is created first so the walk cannot fail, and the paths are deleted in
		// reverse order so files and subfolders go before the folders holding them, the plugins
		// folder itself last.
		try(Stream<Path> files = Files.walk(Files.createDirectories(Path.of("plugins")))) {
			files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
		newServer();
		owner = server.addPlayer("Owner");
		other = server.addPlayer("Other");
		restart();
	}

	void newServer() {
		server = new Server();
		// From here on every static Bukkit call, including those made inside the plug-in, goes to
		// this new server.
		Bukkit.setServer(server);
		world = server.addWorld("world");
	}

	// A real server loads the plug-in in a fresh class loader; here its static maps are cleared instead.
	void restart() throws Exception {
		// plugin is null on the first start and after a test disables it itself and clears the
		// field, so it is never disabled twice.
		if(plugin != null) {
			Bukkit.getPluginManager().disablePlugin(plugin);
		}
		LinkedEnderchest.linkedEnderchests.clear();
		LinkedEnderchest.linkedInventorys.clear();
		LinkedEnderchest.openInventorys.clear();
		LinkedEnderchest.delayed.clear();
		// enable builds a new plug-in object from plugin.yml, so with the maps cleared its state
		// can only come from the files under plugins.
		plugin = enable();
	}

	/**
	 * Places a tagged chest as Owner at (x, 64, 0); a clone is placed so the shared template item
	 * is never put into a player's hand.
	 */
	Block chestAt(World w, int x, BlockFace facing) {
		Block b = w.getBlockAt(x, 64, 0);
		place(owner, b, facing, LinkedEnderchest.LINKED_ENDERCHEST.clone());
		return b;
	}

	LinkedEC linked(Block b) {
		return LinkedEnderchest.linkedEnderchests.get(b.getLocation());
	}

	List<DyeColor> code(Block b) {
		return List.of(linked(b).color1, linked(b).color2, linked(b).color3);
	}

	/**
	 * The player gets 2 of the item, so a test can tell whether one was used up (amount 1) or not
	 * (amount 2).
	 */
	void use(Player p, boolean sneaking, Material inHand, Block b, BlockFace face) {
		p.setSneaking(sneaking);
		p.getEquipment().setItemInMainHand(new ItemStack(inHand, 2));
		rightClick(p, b, face);
	}

	/**
	 * Opens by a plain right-click on the top face with an empty hand and returns what the player
	 * sees, or null when the chest refused.
	 */
	Inventory opened(Player p, Block b) {
		use(p, false, Material.AIR, b, BlockFace.UP);
		return p.getOpenInventory();
	}

	/**
	 * Y and z are fixed at 64 and 0 as chestAt uses them, so a chest at x = 2 in world maps to
	 * positions/world 2 64 0.yml.
	 */
	File positionFile(Block b) {
		return new File("plugins/LinkedEnderchest/positions/" + b.getWorld().getName() + " " + b.getX() + " 64 0.yml");
	}

	/**
	 * Reads the Base64 text under the Inventory key of a file named by the code, such as WHITE
	 * WHITE WHITE.yml, and decodes it with Methoden.fromBase64.
	 */
	Inventory saved(String name) {
		String base64 = YamlConfiguration.loadConfiguration(new File("plugins/LinkedEnderchest/Inventorys/" + name)).getString("Inventory");
		return Methoden.fromBase64(base64, name);
	}

	Inventory hopper(int x, int y, Material content) {
		Block h = world.getBlockAt(x, y, 0);
		h.setType(Material.HOPPER);
		((Directional) h.getBlockData()).setFacing(BlockFace.DOWN);
		Inventory inv = ((Hopper) h.getState()).getInventory();
		if(content != null) {
			inv.addItem(new ItemStack(content, 2));
		}
		return inv;
	}

	/**
	 * Sums the amounts over every slot, counting empty slots as 0.
	 */
	int count(Inventory inv) {
		int n = 0;
		for(int i = 0; i < inv.getSize(); i++) {
			n += inv.getItem(i) == null ? 0 : inv.getItem(i).getAmount();
		}
		return n;
	}

	@Test
	void startRegistersTheTaggedRecipeAndJoinDiscoversIt() {
		NamespacedKey key = NamespacedKey.minecraft("de/cynotor/linkedenderchest");
		ShapedRecipe recipe = server.getRecipe(key);
		// The x cells are the middle of the top and bottom rows, which the next assertion expects
		// to be netherite ingots.
		assertArrayEquals(new String[] {"axa", "aba", "axa"}, recipe.getShape());
		assertEquals(Material.NETHERITE_INGOT, recipe.getIngredientMap().get('x').getType());
		assertTrue(recipe.getResult().isSimilar(LinkedEnderchest.LINKED_ENDERCHEST));

		// The recipe is expected to count as discovered only once the join event has run.
		Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(owner));
		assertTrue(owner.hasDiscoveredRecipe(key));
	}

	@Test
	void placingTheTaggedItemMakesALinkedChestAndAPlainOneDoesNot() {
		Block b = chestAt(world, 0, BlockFace.NORTH);
		assertNotNull(linked(b));
		// One linked chest is expected to bring 5 armour stands, and the plain chest placed below
		// adds none, so the count stays 5.
		assertEquals(5, world.getEntities().size());
		assertTrue(positionFile(b).exists());
		// A new chest has the code WHITE WHITE WHITE, and its saved inventory is expected to have
		// 54 slots.
		assertEquals(54, saved("WHITE WHITE WHITE.yml").getSize());

		Block plain = world.getBlockAt(3, 64, 0);
		place(owner, plain, BlockFace.NORTH, new ItemStack(Material.ENDER_CHEST));
		assertNull(linked(plain));
		assertEquals(5, world.getEntities().size());
	}

	@Test
	void onlyTheSneakingOwnerConfiguresWithDiamondTorchAndDye() {
		Block b = chestAt(world, 0, BlockFace.NORTH);
		LinkedEC ec = linked(b);
		// A sneaking Owner with 2 diamonds makes the chest private, uses up one diamond and shows
		// a diamond on stand 3.
		use(owner, true, Material.DIAMOND, b, BlockFace.UP);
		assertTrue(ec.privateChest);
		assertEquals(1, owner.getEquipment().getItemInMainHand().getAmount());
		assertEquals(Material.DIAMOND, ec.holos.get(3).getEquipment().getHelmet().getType());
		// A second click with the one diamond left turns the chest public again and uses up that
		// diamond, leaving air in the hand.
		rightClick(owner, b, BlockFace.UP);
		assertFalse(ec.privateChest);
		assertEquals(Material.AIR, owner.getEquipment().getItemInMainHand().getType());

		// The torch turns hoppers off and leaves stand 4 without a helmet.
		use(owner, true, Material.REDSTONE_TORCH, b, BlockFace.UP);
		assertFalse(ec.allowHoppers);
		assertEquals(Material.AIR, ec.holos.get(4).getEquipment().getHelmet().getType());
		// The three messages are expected in the order of the three actions: private, public,
		// hoppers off.
		assertEquals(List.of("§2This is now your private Enderchest. Other Players can't open it now.",
				"§cThis is now a public Enderchest. Other Players can open it now.",
				"§cHoppers are disabled for this Enderchest."), owner.messages);

		// Red dye on the top face sets only the second colour, uses one dye, writes RED under
		// Code.Color2 in the position file and opens no inventory.
		use(owner, true, Material.RED_DYE, b, BlockFace.UP);
		assertEquals(DyeColor.RED, ec.color2);
		assertEquals(Material.RED_WOOL, ec.holos.get(1).getEquipment().getHelmet().getType());
		assertEquals(1, owner.getEquipment().getItemInMainHand().getAmount());
		assertEquals("RED", YamlConfiguration.loadConfiguration(positionFile(b)).getString("Code.Color2"));
		assertNull(owner.getOpenInventory());

		// Other sneaking with a diamond changes nothing, and Owner not sneaking opens the chest
		// instead of configuring it, so both diamonds stay in hand.
		use(other, true, Material.DIAMOND, b, BlockFace.UP);
		use(owner, false, Material.DIAMOND, b, BlockFace.UP);
		assertFalse(ec.privateChest);
		assertEquals(2, owner.getEquipment().getItemInMainHand().getAmount());
		assertNotNull(owner.getOpenInventory());
	}

	@Test
	void dyeFacesMapToColoursAsTheChestFaces() {
		Block north = chestAt(world, 0, BlockFace.NORTH);
		// On a north-facing chest the east face sets color1 and the west face color3, while the
		// top face set color2 in the test above.
		use(owner, true, Material.RED_DYE, north, BlockFace.EAST);
		use(owner, true, Material.BLUE_DYE, north, BlockFace.WEST);
		assertEquals(List.of(DyeColor.RED, DyeColor.WHITE, DyeColor.BLUE), code(north));

		// The same colours come out on an east-facing chest from the south and north faces, so the
		// face-to-colour mapping turns with the chest.
		Block east = chestAt(world, 2, BlockFace.EAST);
		use(owner, true, Material.RED_DYE, east, BlockFace.SOUTH);
		use(owner, true, Material.BLUE_DYE, east, BlockFace.NORTH);
		assertEquals(List.of(DyeColor.RED, DyeColor.WHITE, DyeColor.BLUE), code(east));

		// For the north-facing chest its front, back and bottom faces have no colour, so the dye
		// stays at 2 and the code is unchanged.
		for(BlockFace nothing : new BlockFace[] {BlockFace.NORTH, BlockFace.SOUTH, BlockFace.DOWN}) {
			use(owner, true, Material.GREEN_DYE, north, nothing);
			assertEquals(2, owner.getEquipment().getItemInMainHand().getAmount());
		}
		assertEquals(List.of(DyeColor.RED, DyeColor.WHITE, DyeColor.BLUE), code(north));
	}

	@Test
	void chestsWithTheSameCodeShareOneInventory() {
		Block a = chestAt(world, 0, BlockFace.NORTH);
		Block same = chestAt(world, 2, BlockFace.NORTH);
		Block otherCode = chestAt(world, 4, BlockFace.NORTH);
		// Red on top changes color2, so this third chest has a code of its own.
		use(owner, true, Material.RED_DYE, otherCode, BlockFace.UP);

		Inventory inv = opened(owner, a);
		// The title is expected to spell out the white code as White-White-White, and Owner hears
		// only his own open sound.
		assertEquals("Linked-EC White-White-White", inv.getTitle());
		assertEquals(List.of(Sound.BLOCK_ENDER_CHEST_OPEN), owner.sounds);
		// The same code gives the very same Inventory object, even to another player.
		assertSame(inv, opened(other, same));
		assertNotSame(inv, opened(other, otherCode));
	}

	@Test
	void aPrivateChestRefusesOthersAndIsSharedByOwner() {
		Block a = chestAt(world, 0, BlockFace.NORTH);
		Block b = chestAt(world, 2, BlockFace.NORTH);
		Block publicChest = chestAt(world, 4, BlockFace.NORTH);
		// With Owner's two chests private, his private chests of one code are expected to share an
		// inventory that is apart from the public one, and another player's private chest is apart
		// again.
		use(owner, true, Material.DIAMOND, a, BlockFace.UP);
		use(owner, true, Material.DIAMOND, b, BlockFace.UP);

		// Other gets no inventory, only a message naming the owner.
		assertNull(opened(other, a));
		assertEquals(List.of("§cThis Linked Enderchest belongs to Owner and is set to privat!"), other.messages);
		Inventory inv = opened(owner, a);
		assertSame(inv, opened(owner, b));
		assertNotSame(inv, opened(owner, publicChest));

		Block others = world.getBlockAt(6, 64, 0);
		place(other, others, BlockFace.NORTH, LinkedEnderchest.LINKED_ENDERCHEST.clone());
		use(other, true, Material.DIAMOND, others, BlockFace.UP);
		assertNotSame(inv, opened(other, others));
	}

	@Test
	void closingPlaysTheCloseSoundOnce() {
		opened(owner, chestAt(world, 0, BlockFace.NORTH));
		// Closing an unrelated inventory afterwards must not play the close sound again, so
		// exactly one open and one close are heard.
		owner.closeInventory();
		owner.openInventory(Bukkit.createInventory(null, 9, "other"));
		owner.closeInventory();
		assertEquals(List.of(Sound.BLOCK_ENDER_CHEST_OPEN, Sound.BLOCK_ENDER_CHEST_CLOSE), owner.sounds);
	}

	@Test
	void breakingDropsTheLinkedItemAndRemovesTheLink() {
		Block b = chestAt(world, 0, BlockFace.NORTH);
		// Exactly one drop, similar to the tagged item, is expected, so the host's own plain ender
		// chest drop must not appear beside it.
		breakBlock(owner, b);
		assertEquals(1, world.drops.size());
		assertTrue(world.drops.get(0).isSimilar(LinkedEnderchest.LINKED_ENDERCHEST));
		assertNull(linked(b));
		assertEquals(0, world.getEntities().size());
		assertFalse(positionFile(b).exists());
	}

	@Test
	void hoppersFeedTheChestAndTheHopperBelow() {
		Block b = chestAt(world, 0, BlockFace.NORTH);
		// Above starts with 2 diamonds: after 10 ticks one is in the chest (1, 1, 0); 8 ticks
		// later that one has gone down and the last one came in (0, 1, 1).
		Inventory above = hopper(0, 65, Material.DIAMOND);
		Inventory below = hopper(0, 63, null);
		server.getScheduler().tick(10);
		Inventory inv = opened(owner, b);
		assertEquals(List.of(1, 1, 0), List.of(count(above), count(inv), count(below)));
		server.getScheduler().tick(8);
		assertEquals(List.of(0, 1, 1), List.of(count(above), count(inv), count(below)));
	}

	@Test
	void hoppersMoveNothingWhenDisabledOffOrUnloaded() {
		Block disabled = chestAt(world, 0, BlockFace.NORTH);
		hopper(0, 65, Material.DIAMOND);
		((org.bukkit.block.data.type.Hopper) world.getBlockAt(0, 65, 0).getBlockData()).setEnabled(false);
		// Hoppers off on a chest that shares the first one's inventory.
		use(owner, true, Material.REDSTONE_TORCH, chestAt(world, 2, BlockFace.NORTH), BlockFace.UP);
		hopper(2, 65, Material.DIAMOND);
		// x = 40 lies in chunk 2 (40 >> 4), which is unloaded below; the red dye gives this chest
		// its own code, so its count stays separate.
		Block unloaded = chestAt(world, 40, BlockFace.NORTH);
		use(owner, true, Material.RED_DYE, unloaded, BlockFace.UP);
		hopper(40, 65, Material.DIAMOND);
		unloaded.getChunk().unload();

		server.getScheduler().tick(18);
		assertFalse(world.isChunkLoaded(2, 0));
		// The first chest must get nothing from its disabled hopper nor from the hopper on the
		// shared chest with hoppers off.
		assertEquals(0, count(opened(owner, disabled)));
		assertEquals(0, count(opened(owner, unloaded)));
	}

	@Test
	void inventoriesAndPositionsSurviveARestart() throws Exception {
		Block b = chestAt(world, 0, BlockFace.NORTH);
		Inventory inv = opened(owner, b);
		inv.addItem(new ItemStack(Material.DIAMOND, 5));
		// 10 + 8 * 749 = 6002 ticks; by then the five diamonds are expected in the saved file.
		server.getScheduler().tick(10 + 8 * 749);
		assertEquals(5, count(saved("WHITE WHITE WHITE.yml")));

		// This ingot is added after that save, so seeing it after the restart means disabling
		// saved it too.
		inv.addItem(new ItemStack(Material.NETHERITE_INGOT));
		restart();
		assertNotNull(linked(b));
		// 5 and not 10: the restart must not leave a second set of stands.
		assertEquals(5, world.getEntities().size());
		Inventory reloaded = opened(owner, b);
		assertEquals(new ItemStack(Material.DIAMOND, 5), reloaded.getItem(0));
		assertEquals(new ItemStack(Material.NETHERITE_INGOT), reloaded.getItem(1));
	}

	@Test
	void aStaleSavedPositionIsDroppedAndOneInAnUnloadedWorldWaits() throws Exception {
		Block stale = chestAt(world, 0, BlockFace.NORTH);
		Block waiting = chestAt(server.addWorld("nether"), 0, BlockFace.NORTH);
		// Cleared so restart does not disable it again; the new server then has a fresh world with
		// air at (0, 64, 0) and no nether at all.
		Bukkit.getPluginManager().disablePlugin(plugin);
		plugin = null;
		newServer();
		restart();
		// World is loaded but its block is no longer an ender chest, so that position file is
		// expected gone right at enable, before any tick.
		assertFalse(positionFile(stale).exists());
		// The nether position cannot be checked yet, so nothing is linked after 10 ticks.
		server.getScheduler().tick(10);
		assertTrue(LinkedEnderchest.linkedEnderchests.isEmpty());

		World nether = server.addWorld("nether");
		// With nether loaded and an ender chest back at the saved spot, the run 8 ticks later
		// links it, spawns its 5 stands and keeps the file.
		nether.getBlockAt(0, 64, 0).setType(Material.ENDER_CHEST);
		server.getScheduler().tick(8);
		assertNotNull(linked(nether.getBlockAt(0, 64, 0)));
		assertEquals(5, nether.getEntities().size());
		assertTrue(positionFile(waiting).exists());

		// After nether is unloaded again, the next run is expected to leave exactly one chest
		// waiting in delayed.
		server.unloadWorld(nether, false);
		server.getScheduler().tick(8);
		assertEquals(1, LinkedEnderchest.delayed.size());
	}

	@Test
	void lostStandsAreSpawnedAgainAndAReplacedChestIsUnlinked() {
		Block kept = chestAt(world, 0, BlockFace.NORTH);
		Block replaced = chestAt(world, 2, BlockFace.NORTH);
		Block third = chestAt(world, 4, BlockFace.NORTH);
		// All stands are removed and the middle chest stops being an ender chest.
		world.getEntities().forEach(e -> e.remove());
		replaced.setType(Material.STONE);

		server.getScheduler().tick(10);
		// 10 = 5 stands each for the two chests that are still ender chests.
		assertEquals(10, world.getEntities().size());
		assertNotNull(linked(kept));
		assertNotNull(linked(third));
		assertNull(linked(replaced));
		assertFalse(positionFile(replaced).exists());
	}

	@Test
	void stopRemovesStandsClosesViewersAndSaves() {
		opened(owner, chestAt(world, 0, BlockFace.NORTH)).addItem(new ItemStack(Material.DIAMOND));
		// Disabling while Owner views the chest must remove every stand, close the view with the
		// close sound and save the one diamond.
		Bukkit.getPluginManager().disablePlugin(plugin);
		assertEquals(0, world.getEntities().size());
		assertNull(owner.getOpenInventory());
		assertEquals(List.of(Sound.BLOCK_ENDER_CHEST_OPEN, Sound.BLOCK_ENDER_CHEST_CLOSE), owner.sounds);
		assertEquals(1, count(saved("WHITE WHITE WHITE.yml")));
	}
}
