// Stand-in for the Bukkit server API: the top-level keys of a YAML file, read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<String, Object> values;

    private FileConfiguration(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * Reads a YAML file; a missing or empty file gives an empty configuration.
     */
    public static FileConfiguration load(File file) {
        Map<String, Object> values = null;
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                values = new Yaml().load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new FileConfiguration(values == null ? new LinkedHashMap<>() : values);
    }

    /**
     * Writes the values to a YAML file, lists as one item a line.
     */
    public void save(File file) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(values, writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return values.get(path) instanceof Number value ? value.intValue() : def;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = values.get(path);
        return value == null ? def : value.toString();
    }

    /**
     * The numbers of a list, as a new list that the caller may change; empty when the key is
     * missing.
     */
    public List<Integer> getIntegerList(String path) {
        List<Integer> list = new ArrayList<>();
        for (Object value : getList(path)) {
            if (value instanceof Number number) {
                list.add(number.intValue());
            }
        }
        return list;
    }

    /**
     * The entries of a list as text, as a new list that the caller may change; empty when the key
     * is missing.
     */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        for (Object value : getList(path)) {
            list.add(String.valueOf(value));
        }
        return list;
    }

    /**
     * Sets a value; null removes the key.
     */
    public void set(String path, Object value) {
        if (value == null) {
            values.remove(path);
        } else {
            values.put(path, value);
        }
    }

    private List<?> getList(String path) {
        return values.get(path) instanceof List<?> list ? list : List.of();
    }
}
