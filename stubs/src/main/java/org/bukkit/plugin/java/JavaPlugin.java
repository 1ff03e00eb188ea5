// Stand-in for the Bukkit server API: the base class of a plugin, with its config.yml and logger.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /**
     * Called by the server before onEnable, with the name from plugin.yml and the data folder.
     */
    public final void setup(String name, File dataFolder) {
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /**
     * A command that plugin.yml declares, or null.
     */
    public PluginCommand getCommand(String name) {
        return Bukkit.getServer().getCommand(name);
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * The data folder's config.yml, read on first use.
     */
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = FileConfiguration.load(configFile());
    }

    public void saveConfig() {
        getConfig().save(configFile());
    }

    /**
     * Copies the config.yml bundled with the plugin into the data folder when no file is there.
     */
    public void saveDefaultConfig() {
        File file = configFile();
        if (file.exists()) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }
}
