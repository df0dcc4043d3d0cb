/*
 * Plug-in main class: onEnable hands the plug-in to a new BPSLauncher, and onDisable shuts down
 * the instance BPSLauncher.getInstance returns. Its public steps load the config and version,
 * register two listeners, wire the bps command's executor and tab completer, fetch the latest
 * version over HTTP, call the tab-blocking setups of BPSOldTabs and BPSNewTabs, and announce the
 * start. prefix is joined into console messages here and in other classes, so LoadALLFiles must
 * run first or those messages start with null.
 */
package torvito.bukkit.bps;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import torvito.bukkit.events.BPSEvent;
import torvito.bukkit.events.BPSUpdate;
import torvito.bukkit.launcher.BPSLaunch;
import torvito.bukkit.launcher.BPSLauncher;

public class BPSMain extends JavaPlugin {
    public String prefix;
    public String version;
    /**
     * Null until updateChecker reads a line; also null when the response body is empty, as
     * readLine then returns null.
     */
    private String latestVersion;

    @Override
    public void onEnable() {
        BPSLaunch launcher = new BPSLauncher();
        launcher.launch(this);
    }

    @Override
    public void onDisable() {
        BPSLauncher.getInstance().shutdown();
    }

    public void LoadALLFiles() {
        // Writes the bundled config.yml only if the data folder has none, so an existing file is
        // kept.
        saveDefaultConfig();
        prefix = getConfig().getString("prefix");
        version = getDescription().getVersion();
    }

    public void STNEvents() {
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new BPSEvent(), this);
        pm.registerEvents(new BPSUpdate(), this);
    }

    public void Commands() {
        PluginCommand command = getCommand("bps");
        // bps must be declared in plugin.yml: getCommand gives null otherwise, and this line
        // throws.
        command.setExecutor(new BPSCommand());
        command.setTabCompleter(new BPSTabCompleter());
    }

    // the latest version is the first line found at the config's update-url
    public void updateChecker() {
        try {
            URLConnection connection = new URL(getConfig().getString("update-url")).openConnection();
            // Past either 3000 ms limit a SocketTimeoutException, which is an IOException, ends in
            // the catch below.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                latestVersion = reader.readLine();
            }
        } catch (IOException e) {
            // A failed check keeps the previously read latestVersion.
            Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + "&cThe update check failed: " + e));
        }
    }

    public String getVersion() {
        return version;
    }

    public String getLatesVersion() {
        return latestVersion;
    }

    // an update is out when the update check read a version other than this one
    public boolean isUpdateAvailable() {
        // Any difference counts, not only a newer one: version 1.0 with a read 0.9 also gives
        // true.
        return latestVersion != null && !latestVersion.equals(version);
    }

    public void STNTabsOld() {
        BPSOldTabs.UnoOcho();
        BPSOldTabs.UnoOchoTres();
        BPSOldTabs.UnoOchoCuatro();
        BPSOldTabs.UnoOchoCinco();
        BPSOldTabs.UnoOchoSeis();
        BPSOldTabs.UnoOchoSiete();
        BPSOldTabs.UnoOchoOcho();
        BPSOldTabs.UnoNueve();
        BPSOldTabs.UnoNueveUno();
        BPSOldTabs.UnoNueveDos();
        BPSOldTabs.UnoNueveTres();
        BPSOldTabs.UnoNueveCuatro();
        BPSOldTabs.UnoDies();
        BPSOldTabs.UnoDiesUno();
        BPSOldTabs.UnoDiesDos();
        BPSOldTabs.UnoOnce();
        BPSOldTabs.UnoOnceUno();
        BPSOldTabs.UnoOnceDos();
        BPSOldTabs.UnoDoce();
        BPSOldTabs.UnoDoceUno();
        BPSOldTabs.UnoDoceDos();
    }

    public void STNTabsUpdate() {
        BPSNewTabs.UnoTrece();
        BPSNewTabs.UnoCatorce();
        BPSNewTabs.UnoQuinse();
        BPSNewTabs.UnoDieciseis();
    }

    public void Message() {
        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + "&aEnabled, version " + version));
    }
}
