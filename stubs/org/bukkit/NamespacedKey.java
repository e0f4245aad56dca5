// Stand-in for the Bukkit API.
package org.bukkit;

import java.io.Serializable;

public record NamespacedKey(String namespace, String key) implements Serializable {
    /**
     * No key check here; Bukkit throws for characters outside lowercase letters, digits and / . _
     * -.
     */
    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }
    @Override public String toString() { return namespace + ":" + key; }
}
