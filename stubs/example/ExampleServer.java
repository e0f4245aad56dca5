// Stand-in host for the example and the tests: plays the server's part on the Bukkit stand-in, so the plug-in runs here.
package example;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ExampleServer {

    /** Reads plugin.yml, creates the class it names as main and enables it. */
    public static JavaPlugin enable() throws Exception {
        try (InputStream in = ExampleServer.class.getResourceAsStream("/plugin.yml")) {
            Map<String, Object> yml = new Yaml().load(in);
            JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
            Bukkit.getPluginManager().enablePlugin(plugin);
            return plugin;
        }
    }

    /** The player sets the item in hand down as an ender chest facing the given way. */
    public static void place(Player p, Block b, BlockFace facing, ItemStack item) {
        // The block is set and faced before the event runs and cleared to air on cancel; a real
        // server also takes the placed item from the hand in survival, which this host leaves
        // there.
        b.setType(Material.ENDER_CHEST);
        ((Directional) b.getBlockData()).setFacing(facing);
        p.getEquipment().setItemInMainHand(item);
        BlockPlaceEvent e = new BlockPlaceEvent(b, item, p, true);
        Bukkit.getPluginManager().callEvent(e);
        if (e.isCancelled()) b.setType(Material.AIR);
    }

    /** The player right-clicks a face of the block with the main hand. */
    public static PlayerInteractEvent rightClick(Player p, Block b, BlockFace face) {
        PlayerInteractEvent e = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, b, face, EquipmentSlot.HAND);
        Bukkit.getPluginManager().callEvent(e);
        return e;
    }

    public static void breakBlock(Player p, Block b) {
        BlockBreakEvent e = new BlockBreakEvent(b, p);
        Bukkit.getPluginManager().callEvent(e);
        if (e.isCancelled()) return;
        // A mined ender chest drops obsidian in Minecraft unless silk touch is used; this host
        // drops one item of the block's own type whenever the event keeps drops on.
        if (e.isDropItems()) b.getWorld().dropItemNaturally(b.getLocation(), new ItemStack(b.getType()));
        b.setType(Material.AIR);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        Bukkit.setServer(server);
        World world = server.addWorld("world");
        Player steve = server.addPlayer("Steve");
        JavaPlugin plugin = enable();

        Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(steve));
        NamespacedKey key = NamespacedKey.minecraft("de/cynotor/linkedenderchest");
        ItemStack crafted = server.getRecipe(key).getResult();
        System.out.println("joined, recipe discovered: " + steve.hasDiscoveredRecipe(key) + ", it makes " + crafted);

        Block chest = world.getBlockAt(0, 64, 0);
        place(steve, chest, BlockFace.NORTH, crafted);
        System.out.println("placed, stands spawned: " + world.getEntities().size());

        steve.setSneaking(true);
        steve.getEquipment().setItemInMainHand(new ItemStack(Material.RED_DYE));
        rightClick(steve, chest, BlockFace.EAST);
        steve.getEquipment().setItemInMainHand(new ItemStack(Material.REDSTONE_TORCH));
        rightClick(steve, chest, BlockFace.UP);
        System.out.println("dyed the right face, toggled hoppers, stand helmets: " + world.getEntities().stream().map(e -> e.getEquipment().getHelmet().getType()).toList());

        steve.setSneaking(false);
        steve.getEquipment().setItemInMainHand(new ItemStack(Material.AIR));
        rightClick(steve, chest, BlockFace.SOUTH);
        System.out.println("opened: " + steve.getOpenInventory());
        steve.getOpenInventory().addItem(new ItemStack(Material.DIAMOND));
        System.out.println("put a diamond in: " + steve.getOpenInventory());
        steve.closeInventory();

        server.getScheduler().tick(40);
        Bukkit.getPluginManager().disablePlugin(plugin);
        System.out.println("disabled, stands left: " + world.getEntities().size() + "\ntold: " + steve.messages + "\nheard: " + steve.sounds);
        try (Stream<Path> files = Files.walk(Path.of("plugins/LinkedEnderchest"))) {
            files.filter(Files::isRegularFile).forEach(f -> System.out.println("file: " + f));
        }
    }
}
