// Stand-in for the Bukkit API.
package org.bukkit;

public class Chunk {
    private boolean loaded = true;

    public boolean isLoaded() { return loaded; }
    /**
     * Entities load with the chunk here; in Bukkit they can load later than its blocks.
     */
    public boolean isEntitiesLoaded() { return loaded; }
    public boolean load() { return loaded = true; }
    public boolean unload() { loaded = false; return true; }
}
