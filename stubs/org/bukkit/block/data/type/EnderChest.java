// Stand-in for the Bukkit API.
package org.bukkit.block.data.type;

public interface EnderChest extends org.bukkit.block.data.Directional {}
