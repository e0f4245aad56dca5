// Stand-in for the Bukkit API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends Event {
    private final Block block;
    private final ItemStack itemInHand;
    private final Player player;
    /**
     * canBuild cannot be changed here; Bukkit's setBuild lets handlers change it.
     */
    private final boolean canBuild;

    public BlockPlaceEvent(Block block, ItemStack itemInHand, Player player, boolean canBuild) {
        this.block = block; this.itemInHand = itemInHand; this.player = player; this.canBuild = canBuild;
    }
    public Block getBlock() { return block; }
    public ItemStack getItemInHand() { return itemInHand; }
    public Player getPlayer() { return player; }
    public boolean canBuild() { return canBuild; }
}
