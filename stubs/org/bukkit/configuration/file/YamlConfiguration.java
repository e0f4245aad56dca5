// Stand-in for the Bukkit API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** A missing or empty file gives an empty configuration. */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration cfg = new YamlConfiguration();
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                // Malformed YAML throws here; Bukkit logs it and returns an empty configuration.
                if (new Yaml().load(reader) instanceof Map<?, ?> map) cfg.root = (Map<String, Object>) map;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return cfg;
    }
}
