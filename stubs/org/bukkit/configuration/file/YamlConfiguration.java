// Stand-in for the Bukkit API's YAML configuration, on SnakeYAML: no registry serves the Bukkit API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(Map<?, ?> root) {
        super(root);
    }

    // a file that is missing or can't be read gives an empty configuration, as on a server
    public static YamlConfiguration loadConfiguration(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // Malformed YAML throws; Bukkit logs and loads empty.
            Map<?, ?> root = new Yaml().load(in);
            return new YamlConfiguration(root == null ? Collections.emptyMap() : root);
        } catch (IOException e) {
            return new YamlConfiguration(Collections.emptyMap());
        }
    }
}
