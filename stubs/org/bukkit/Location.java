// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.Objects;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable {
    private final World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) {
        this.world = world; this.x = x; this.y = y; this.z = z;
    }

    public boolean isWorldLoaded() { return Bukkit.getWorld(world.getName()) == world; }

    public World getWorld() {
        if (!isWorldLoaded()) throw new IllegalArgumentException("World unloaded");
        return world;
    }

    public void setYaw(float yaw) { this.yaw = yaw; }
    public Block getBlock() { return getWorld().getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public Chunk getChunk() { return getBlock().getChunk(); }
    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
    public Location add(Vector v) { return add(v.getX(), v.getY(), v.getZ()); }

    @Override public Location clone() {
        try { return (Location) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }

    @Override public boolean equals(Object o) {
        // Coordinates are compared with ==, so 0.0 and -0.0 match here, while Bukkit compares
        // their bit patterns and tells them apart.
        return o instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z && l.yaw == yaw && l.pitch == pitch;
    }

    @Override public int hashCode() { return Objects.hash(world, x, y, z, yaw, pitch); }
}
