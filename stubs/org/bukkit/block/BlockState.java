// Stand-in for the Bukkit API.
package org.bukkit.block;

import org.bukkit.block.data.BlockData;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }
    /**
     * Gives the block's live data; Bukkit gives the state's own copy.
     */
    public BlockData getBlockData() { return block.getBlockData(); }
}
