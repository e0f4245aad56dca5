// Stand-in for the Bukkit API.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.ObjectOutputStream;

/** Item stacks here are Serializable, so plain Java serialization carries them. */
public class BukkitObjectOutputStream extends ObjectOutputStream {
    public BukkitObjectOutputStream(OutputStream output) throws IOException { super(output); }
}
