// Stand-in for the Bukkit API.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;

public class Block {
    private final World world;
    private final int x, y, z;
    private Material type = Material.AIR;
    private final BlockData data = new BlockData();
    private Inventory inventory;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Material getType() { return type; }
    /**
     * The block data survives a type change here, while Bukkit's setType gives the block the new
     * material's default data.
     */
    public void setType(Material type) { this.type = type; }
    /** The block's live data: facing, and a hopper's enabled state. */
    public BlockData getBlockData() { return data; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }
    public Block getRelative(BlockFace face) { return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ()); }

    public BlockState getState() {
        if (type != Material.HOPPER) return new BlockState(this);
        if (inventory == null) inventory = new Inventory(5, "Hopper");
        return new Hopper(this, inventory);
    }
}
