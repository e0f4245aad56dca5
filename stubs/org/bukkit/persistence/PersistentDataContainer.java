// Stand-in for the Bukkit API.
package org.bukkit.persistence;

import java.io.Serializable;
import java.util.HashMap;
import org.bukkit.NamespacedKey;

public class PersistentDataContainer implements Serializable, Cloneable {
    private HashMap<NamespacedKey, Object> values = new HashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, value); }
    /**
     * The type is ignored here; Bukkit also requires the stored value to match it.
     */
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return values.containsKey(key); }

    @Override public PersistentDataContainer clone() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values = new HashMap<>(values);
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof PersistentDataContainer c && c.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
}
