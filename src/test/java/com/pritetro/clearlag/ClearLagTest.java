/*
 * Tests the ClearLag plugin end to end by loading it into a StandInServer over a fresh temporary
 * directory, then driving it with command lines and scheduler ticks. Each test starts from load,
 * which reads plugin.yml, registers the declared commands and enables the plugin, so config.yml
 * already sits under plugins/ClearLag when a test body begins. The one anonymous sender acts as
 * both command sender and console, so command replies and broadcasts all collect in messages. Its
 * permissions set decides what it may do.
 */
package com.pritetro.clearlag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the plugin as the stand-in server loads it, with a sender that is also the console.
 */
class ClearLagTest {
    /**
     * Replies are expected to start with this colour code unless a test sets another message
     * colour.
     */
    private static final String GREEN = ChatColor.GREEN.toString();

    /**
     * JUnit supplies a new directory for each test, so no config file carries over from one test
     * to the next.
     */
    @TempDir
    File directory;
    private final List<String> messages = new ArrayList<>();
    /**
     * This is a mutable copy because Set.of is immutable and wrongUseIsAnswered empties it to take
     * every permission away.
     */
    private final Set<String> permissions = new HashSet<>(
            Set.of("clearlag.clear", "clearlag.reload", "clearlag.toggle", "clearlag.config"));
    /**
     * The server also uses this sender as its console, so countdown broadcasts land in messages
     * alongside command replies.
     */
    private final CommandSender sender = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }

        @Override
        public void sendMessage(String message) {
            messages.add(message);
        }
    };
    private StandInServer server;
    private ClearLag plugin;
    private World world;
    private World nether;

    @BeforeEach
    void load() throws Exception {
        // The constructor registers the server with Bukkit's static holder. It must run before
        // load, since getCommand and the scheduler reach the server through Bukkit.getServer.
        server = new StandInServer(directory, sender);
        plugin = (ClearLag) server.load(getClass().getClassLoader());
        // The server's world list is fixed as world, world_nether, world_the_end, so index 0 is
        // the overworld and index 1 the nether.
        world = server.getWorlds().get(0);
        nether = server.getWorlds().get(1);
    }

    /**
     * Clearing first makes the result hold only this line's replies, joined by newlines, or an
     * empty string when there are none.
     */
    private String run(String line) {
        messages.clear();
        server.dispatch(sender, line);
        return String.join("\n", messages);
    }

    /**
     * Twenty ticks make one second: each tick advances the server's counter and runs every task
     * that has come due.
     */
    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    private Path configFile() {
        return directory.toPath().resolve("plugins/ClearLag/config.yml");
    }

    private String config() throws IOException {
        return Files.readString(configFile());
    }

    @Test
    void enableWritesDefaultConfigAndDisableStopsCountdown() throws IOException {
        assertTrue(config().contains("interval-seconds: 300"));
        assertEquals(GREEN + "=== ClearLag Commands ===", run("clearlag help").lines().findFirst().get());

        // After disabling, a full default cycle of 300 seconds, or 6000 ticks, passes and the
        // dropped stack must still be on the ground.
        plugin.onDisable();
        world.dropItem(new ItemStack(Material.DIRT, 1));
        ticks(300 * 20);
        assertEquals(1, world.getEntities().size());
    }

    @Test
    void countdownWarnsOnceThenClearsEachCycle() {
        run("clearlag set interval 15");
        world.dropItem(new ItemStack(Material.DIRT, 3));
        // This drops the "Interval set" reply so that only countdown broadcasts are checked.
        messages.clear();
        // 15 s is 300 ticks, so 299 ticks stop one tick before the clear.
        ticks(15 * 20 - 1);
        // Of 60, 30 and 10, only 10 falls within a 15 second interval.
        assertEquals(List.of(GREEN + "Items will be cleared in 10 seconds!"), messages);
        assertEquals(1, world.getEntities().size());

        ticks(1);
        // Index 0 still holds the warning, so the clear broadcast is second.
        assertEquals(GREEN + "Cleared 3 items from the ground!", messages.get(1));
        assertTrue(world.getEntities().isEmpty());

        messages.clear();
        // A second full cycle still warns and broadcasts even when nothing is left to clear.
        ticks(15 * 20);
        assertEquals(List.of(GREEN + "Items will be cleared in 10 seconds!",
                GREEN + "Cleared 0 items from the ground!"), messages);
    }

    @Test
    void clearCountsStacksAndEntitiesAndKeepsWhitelist() {
        run("clearlag add whitelist diamond");
        run("clearlag set clear-message Removed {count} items in {entities} entities, {memory} MB");
        // 64 dirt plus 2 nether cobblestone gives 66 items in 2 entities. The 2 diamonds are
        // whitelisted, and no world list yet limits which worlds are cleared.
        world.dropItem(new ItemStack(Material.DIRT, 64));
        world.dropItem(new ItemStack(Material.DIAMOND, 2));
        nether.dropItem(new ItemStack(Material.COBBLESTONE, 2));
        world.spawnEntity(EntityType.EXPERIENCE_ORB);

        assertTrue(run("clearlag now").startsWith(GREEN + "Removed 66 items in 2 entities, "));
        // The diamonds and, with clear-xp-orbs false, the orb stay.
        assertEquals(2, world.getEntities().size());
        assertTrue(nether.getEntities().isEmpty());

        run("clearlag set clear-xp-orbs true");
        // A bare "clearlag" also clears; now the orb alone is taken, counted as 1 item in 1
        // entity.
        assertTrue(run("clearlag").startsWith(GREEN + "Removed 1 items in 1 entities, "));
        assertEquals(1, world.getEntities().size());
    }

    @Test
    void clearTakesOnlyListedWorlds() {
        // Once the world list names only world_nether, the overworld dirt is left alone.
        run("clearlag add world world_nether");
        world.dropItem(new ItemStack(Material.DIRT, 1));
        nether.dropItem(new ItemStack(Material.DIRT, 1));
        run("clearlag now");
        assertEquals(1, world.getEntities().size());
        assertTrue(nether.getEntities().isEmpty());
    }

    @Test
    void reloadReadsTheFileAndRestartsCountdown() throws IOException {
        // Only the file on disk is changed here, so the new interval shows up only after reload
        // reads it again.
        Files.writeString(configFile(), config().replace("interval-seconds: 300", "interval-seconds: 2"));
        assertEquals(GREEN + "ClearLag configuration reloaded!", run("clearlag reload"));
        assertTrue(run("clearlag info").contains("Interval: 2 seconds"));

        messages.clear();
        ticks(2 * 20);
        // In a 2 s cycle every default warning time (60, 30, 10) is too long, so only the clear
        // message appears.
        assertEquals(List.of(GREEN + "Cleared 0 items from the ground!"), messages);
    }

    @Test
    void toggleFlipsEnabledAndStopsThenRestartsCountdown() throws IOException {
        assertEquals(GREEN + "Auto-clearing has been disabled!", run("clearlag toggle"));
        assertTrue(config().contains("enabled: false"));
        world.dropItem(new ItemStack(Material.DIRT, 1));
        // While disabled, 300 s pass without a clear. Toggling back restarts the 300 s countdown,
        // and the next cycle removes the item.
        ticks(300 * 20);
        assertEquals(1, world.getEntities().size());

        assertEquals(GREEN + "Auto-clearing has been enabled!", run("clearlag toggle"));
        assertTrue(config().contains("enabled: true"));
        ticks(300 * 20);
        assertTrue(world.getEntities().isEmpty());
    }

    @Test
    void setChecksAndSavesValues() throws IOException {
        assertEquals(GREEN + "Interval set to 15 seconds!", run("clearlag set interval 15"));
        assertTrue(config().contains("interval-seconds: 15"));
        assertEquals(GREEN + "Interval must be between 1 and 86400 seconds!", run("clearlag set interval 86401"));
        assertEquals(GREEN + "Invalid number!", run("clearlag set interval abc"));

        assertEquals(ChatColor.RED + "Message color set to RED!", run("clearlag set color red"));
        assertEquals(GREEN + "Message color set to PINK!", run("clearlag set color pink"));

        run("clearlag set warning-message Clearing in {time}s");
        assertTrue(config().contains("warning-message: Clearing in {time}s"));
        assertEquals(GREEN + "Unknown setting. Use /clearlag help", run("clearlag set speed 2"));
    }

    @Test
    void addAndRemoveEditTheLists() throws IOException {
        assertEquals(GREEN + "Added ELYTRA to whitelist!", run("clearlag add whitelist elytra"));
        // The name is matched regardless of case: "Elytra" is taken as ELYTRA.
        assertEquals(GREEN + "ELYTRA is already in whitelist!", run("clearlag add whitelist Elytra"));
        assertEquals(GREEN + "Added world_nether to world list!", run("clearlag add world world_nether"));
        assertTrue(config().contains("- ELYTRA") && config().contains("- world_nether"));
        assertEquals(GREEN + "Removed ELYTRA from whitelist!", run("clearlag remove whitelist elytra"));
        assertEquals(GREEN + "world_the_end is not in world list!", run("clearlag remove world world_the_end"));

        run("clearlag remove warning 60");
        run("clearlag remove warning 30");
        assertTrue(run("clearlag info").contains("Warning times: [10]"));
        // Removing the last warning time still reports success, and the list then reads back as
        // the three defaults.
        assertEquals(GREEN + "Removed 10s from warning times!", run("clearlag remove warning 10"));
        assertTrue(run("clearlag status").contains("Warning times: [60, 30, 10]"));
        assertEquals(GREEN + "Unknown list type. Use whitelist, world, or warning", run("clearlag add item dirt"));
    }

    @Test
    void tabCompletionFollowsTheTypedWords() {
        // The trailing space gives an empty last word, which lists every subcommand in order.
        assertEquals(List.of("reload", "toggle", "now", "set", "add", "remove", "info", "help"),
                server.tabComplete(sender, "clearlag "));
        // Only setting names that begin with "c" are offered.
        assertEquals(List.of("color", "clear-message", "clear-xp-orbs"), server.tabComplete(sender, "clearlag set c"));
        // Whitelist values complete from material names, matched on the upper-cased prefix.
        assertEquals(List.of("DIAMOND"), server.tabComplete(sender, "clearlag add whitelist dia"));
    }

    @Test
    void wrongUseIsAnswered() {
        assertEquals(GREEN + "Usage: /clearlag add <whitelist|world|warning> <value>", run("clearlag add world"));
        assertEquals(GREEN + "Unknown subcommand. Use /clearlag help", run("clearlag clean"));

        // With no permissions, clearing and editing are refused and the dirt stays, yet info still
        // answers.
        permissions.clear();
        world.dropItem(new ItemStack(Material.DIRT, 1));
        assertEquals(GREEN + "You don't have permission to use this command.", run("clearlag"));
        assertEquals(GREEN + "You don't have permission to edit config.", run("clearlag set interval 5"));
        assertEquals(1, world.getEntities().size());
        assertTrue(run("clearlag info").startsWith(GREEN + "=== ClearLag Status ==="));
    }
}
