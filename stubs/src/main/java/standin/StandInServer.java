/*
 * Stand-in for a Minecraft server, which no registry here serves. It loads a plugin through its
 * plugin.yml, holds three worlds of dropped items and orbs, runs the scheduler 20 ticks a second
 * and takes commands from a console on standard input, between ticks on the same thread.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
    private final File directory;
    private final CommandSender console;
    private final List<World> worlds = List.of(new World("world"), new World("world_nether"), new World("world_the_end"));
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    // Each task's next tick and period.
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private long currentTick;

    /**
     * A server whose plugins keep their data under directory/plugins, and whose broadcasts go to
     * the console.
     */
    public StandInServer(File directory, CommandSender console) {
        this.directory = directory;
        this.console = console;
        Bukkit.setServer(this);
    }

    /**
     * Starts the server on the plugin jar named by the first argument and runs console lines until
     * stop or the end of the input.
     */
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Logger root = Logger.getLogger("");
        Arrays.stream(root.getHandlers()).forEach(root::removeHandler);
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        StandInServer server = new StandInServer(new File("."), new CommandSender() {
            @Override
            public boolean hasPermission(String permission) {
                return true;
            }

            @Override
            public void sendMessage(String message) {
                out.println(message);
            }
        });
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StandInServer.class.getClassLoader()));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception e) {
                out.println("Console closed: " + e);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (long next = System.nanoTime(); ; next += 50_000_000L) {
            server.tick();
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                try {
                    if (!server.runConsoleLine(line)) {
                        server.plugins.forEach(JavaPlugin::onDisable);
                        return;
                    }
                } catch (RuntimeException e) {
                    out.println("Error: " + e);
                }
            }
            Thread.sleep(Math.max(0, (next + 50_000_000L - System.nanoTime()) / 1_000_000L));
        }
    }

    /**
     * Loads the plugin whose plugin.yml the class loader holds, registers the commands that it
     * declares and enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.setup(name, new File(directory, "plugins/" + name));
        Map<String, Object> declared = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        declared.keySet().forEach(command -> commands.put(command.toLowerCase(), new PluginCommand()));
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /**
     * Runs one console line: a line of the server's own, or a plugin's command. Returns false on
     * stop.
     */
    public boolean runConsoleLine(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0].toLowerCase()) {
            case "":
                break;
            case "stop":
                return false;
            case "drop":
                ItemStack stack = new ItemStack(Material.valueOf(words[2].toUpperCase()),
                        words.length > 3 ? Integer.parseInt(words[3]) : 1);
                getWorld(words[1]).dropItem(stack);
                console.sendMessage("Dropped " + stack.getAmount() + " " + stack.getType() + " in " + words[1]);
                break;
            case "orb":
                getWorld(words[1]).spawnEntity(EntityType.EXPERIENCE_ORB);
                console.sendMessage("Added an experience orb in " + words[1]);
                break;
            case "entities":
                for (World world : worlds) {
                    List<String> held = new ArrayList<>();
                    for (Entity entity : world.getEntities()) {
                        held.add(entity instanceof Item item
                                ? item.getItemStack().getType() + " x" + item.getItemStack().getAmount()
                                : entity.getType().name());
                    }
                    console.sendMessage(world.getName() + ": " + held);
                }
                break;
            case "tab":
                // The words after "tab" keep a trailing space, which asks for the next word.
                console.sendMessage(String.valueOf(tabComplete(console, line.stripLeading().substring(3).stripLeading())));
                break;
            default:
                if (!dispatch(console, line)) {
                    console.sendMessage("Unknown command: " + words[0]);
                }
        }
        return true;
    }

    /**
     * Runs a command line for the sender; false when no command has its first word.
     */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = getCommand(words[0]);
        if (command == null) {
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /**
     * The suggestions of a command for the last word of the line, which may be empty.
     */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = getCommand(words[0]);
        return command == null ? List.of()
                : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Advances one tick, running each task that is due.
     */
    public void tick() {
        currentTick++;
        for (Map.Entry<Runnable, long[]> task : new ArrayList<>(tasks.entrySet())) {
            // A task that an earlier one cancelled in this tick does not run.
            if (tasks.containsKey(task.getKey()) && task.getValue()[0] <= currentTick) {
                task.getValue()[0] += task.getValue()[1];
                task.getKey().run();
            }
        }
    }

    public void schedule(Runnable task, long delay, long period) {
        tasks.put(task, new long[] {currentTick + delay, period});
    }

    public void cancel(Runnable task) {
        tasks.remove(task);
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public void broadcastMessage(String message) {
        console.sendMessage(message);
    }

    private World getWorld(String name) {
        return worlds.stream().filter(world -> world.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown world: " + name));
    }
}
