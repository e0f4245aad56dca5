// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;

public class Player extends HumanEntity implements OfflinePlayer {
    private boolean sneaking;
    private final Set<NamespacedKey> recipes = new HashSet<>();
    /** Host: what the player was told and heard. */
    public final List<String> messages = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();

    public Player(String name, UUID id) { super(name, id, new Location(null, 0, 64, 0)); }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public void sendMessage(String message) { messages.add(message); }
    public void playSound(Location loc, Sound sound, float volume, float pitch) { sounds.add(sound); }
    /**
     * Eye height stays 1.62 even while sneaking, where Bukkit lowers it to about 1.27.
     */
    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }
    public boolean discoverRecipe(NamespacedKey key) { return recipes.add(key); }
    public boolean hasDiscoveredRecipe(NamespacedKey key) { return recipes.contains(key); }
}
