// Stand-in for the Bukkit API.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<UUID, Player> players = new HashMap<>();
    private final Map<NamespacedKey, ShapedRecipe> recipes = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public World getWorld(String name) { return worlds.get(name); }
    /**
     * Any world unloads here, the first one included, which Bukkit's server refuses to unload; the
     * save flag is ignored.
     */
    public boolean unloadWorld(World world, boolean save) { return worlds.remove(world.getName(), world); }
    public boolean addRecipe(ShapedRecipe recipe) { return recipes.putIfAbsent(recipe.getKey(), recipe) == null; }
    public ShapedRecipe getRecipe(NamespacedKey key) { return recipes.get(key); }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = players.get(id);
        return p != null ? p : () -> null;
    }

    /** Host: loads (creates) a world. */
    public World addWorld(String name) { return worlds.computeIfAbsent(name, World::new); }

    /** Host: a player joins the server, with an offline-mode id. */
    public Player addPlayer(String name) {
        Player p = new Player(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        players.put(p.getUniqueId(), p);
        return p;
    }
}
