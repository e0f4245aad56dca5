// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final Map<List<Integer>, Chunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    /** Host: the items dropped into this world. */
    public final List<ItemStack> drops = new ArrayList<>();

    public World(String name) { this.name = name; }
    public String getName() { return name; }

    /** One block object per position, so blocks compare by identity. */
    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(this, x, y, z));
    }

    /** Chunks are loaded until the host unloads one; fetching it loads it again. */
    public Chunk getChunkAt(int cx, int cz) {
        Chunk c = chunks.computeIfAbsent(List.of(cx, cz), k -> new Chunk());
        c.load();
        return c;
    }

    public boolean isChunkLoaded(int cx, int cz) { return chunks.getOrDefault(List.of(cx, cz), new Chunk()).isLoaded(); }

    public <T extends Entity> T spawn(Location loc, Class<T> type, Consumer<? super T> function) {
        // Every spawn makes an ArmorStand; asking for any other type fails the cast, unlike
        // Bukkit.
        T entity = type.cast(new ArmorStand(loc));
        function.accept(entity);
        entities.add(entity);
        return entity;
    }

    public List<Entity> getEntities() {
        entities.removeIf(e -> !e.isValid());
        return new ArrayList<>(entities);
    }

    public void dropItemNaturally(Location loc, ItemStack item) { drops.add(item.clone()); }
}
