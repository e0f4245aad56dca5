// Stand-in for the Bukkit API.
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

/** One data class for every block: an ender chest's or a hopper's facing and a hopper's enabled state. */
public class BlockData implements org.bukkit.block.data.type.EnderChest, org.bukkit.block.data.type.Hopper {
    private BlockFace facing = BlockFace.NORTH;
    private boolean enabled = true;

    public BlockFace getFacing() { return facing; }
    public void setFacing(BlockFace facing) { this.facing = facing; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
