/*
 * Static helpers that turn config texts into what players and the console see: %player% becomes
 * the player's name and & codes become colour codes. The blocked sound, title and subtitle, the
 * help lines and the command list are read from the config at each call, so a reloaded config
 * takes effect at once. The plug-in is fetched once, when the class is first used.
 */
package torvito.bukkit.manager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import torvito.bukkit.bps.BPSMain;
import torvito.bukkit.material.XSound;

public class BPSManager {
    private static final BPSMain plugin = BPSMain.getPlugin(BPSMain.class);

    /**
     * A missing config key reaches here as null from getString, and replace then throws.
     */
    public static String setPlaceholders(Player player, String text) {
        return text.replace("%player%", player.getName());
    }

    /**
     * Returns a new list; the given one is not changed.
     */
    public static List<String> setPlaceholders(Player player, List<String> lines) {
        List<String> result = new ArrayList<>();
        for (String line : lines) {
            result.add(setPlaceholders(player, line));
        }
        return result;
    }

    public static String addColors(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public static void sound(Player player) {
        XSound.play(player, plugin.getConfig().getString("blocked-sound"));
    }

    public static void title(Player player) {
        player.sendTitle(addColors(setPlaceholders(player, plugin.getConfig().getString("blocked-title"))),
                addColors(setPlaceholders(player, plugin.getConfig().getString("blocked-subtitle"))));
    }

    public static void getHelpCommandGame(Player player) {
        sendLines(player, setPlaceholders(player, plugin.getConfig().getStringList("help")));
    }

    public static void getHelpCommandConsole(CommandSender sender) {
        // The console has no name, so %player% is left in the text as written.
        sendLines(sender, plugin.getConfig().getStringList("help"));
    }

    public static void getListCommandGame(Player player) {
        sendLines(player, setPlaceholders(player, plugin.getConfig().getStringList("commands")));
    }

    public static void getListCommandConsole(CommandSender sender) {
        sendLines(sender, plugin.getConfig().getStringList("commands"));
    }

    private static void sendLines(CommandSender sender, List<String> lines) {
        for (String line : lines) {
            sender.sendMessage(addColors(line));
        }
    }

    // tells the console when an update is out
    public static void AutoUpdate() {
        // Silent until updateChecker has read a version, and also when it read this same one.
        if (plugin.isUpdateAvailable()) {
            Bukkit.getConsoleSender().sendMessage(addColors(plugin.prefix + "&eVersion " + plugin.getLatesVersion() + " is out; this is " + plugin.getVersion()));
        }
    }
}
