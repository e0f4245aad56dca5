// Stand-in for the Bukkit API.
package org.bukkit.block.data.type;

public interface Hopper extends org.bukkit.block.data.Directional {
    boolean isEnabled();
    void setEnabled(boolean enabled);
}
