// Stand-in for a Bukkit server, the host that loads the plug-in: no registry serves a server.
// main makes a server folder (default target/server), loads the plug-in named by plugin.yml,
// enables it and reads lines from standard input until "stop":
//   bps reload              a console command
//   join NAME [op]          a player joins
//   NAME: /command args     that player sends a command
//   NAME: tab /command args that player asks for tab completion
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final String version;
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private JavaPlugin plugin;

    public Server(String version, File folder) {
        this.version = version;
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server("git-Spigot (MC: 1.16.5)", new File(args.length > 0 ? args[0] : "target/server"));
        Bukkit.setServer(server);
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.handle(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        server.plugin.onDisable();
    }

    // creates the main class named by plugin.yml and enables it; a fault while enabling is printed
    public JavaPlugin enable() throws ReflectiveOperationException {
        // Unlike a real server, which loads each plug-in jar from its plugins folder with a class
        // loader of its own, this one takes plugin.yml and the main class from its own class path,
        // and holds just one plug-in.
        PluginDescriptionFile description = new PluginDescriptionFile(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        try {
            plugin.onEnable();
        } catch (RuntimeException e) {
            System.out.println("Error occurred while enabling " + description.getName());
            e.printStackTrace();
        }
        return plugin;
    }

    public void handle(String line) {
        String[] words = line.split(" ");
        if (words[0].equals("join")) {
            Player player = new Player(words[1], words.length > 2 && words[2].equals("op"));
            players.put(player.getName(), player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
            // A real server gives this event only the commands the player may use, vanilla ones
            // among them; here it gets every command in plugin.yml.
            PlayerCommandSendEvent send = new PlayerCommandSendEvent(player, new ArrayList<>(plugin.getDescription().getCommands().keySet()));
            pluginManager.callEvent(send);
            System.out.println(player.getName() + " is left with the commands " + send.getCommands());
        } else if (words[0].endsWith(":")) {
            Player player = players.get(words[0].substring(0, words[0].length() - 1));
            String command = line.substring(words[0].length() + 1);
            if (command.startsWith("tab ")) {
                tabComplete(player, command.substring(4));
            } else {
                PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, command);
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    dispatch(player, command.substring(1));
                }
            }
        } else if (!line.isEmpty()) {
            dispatch(console, line);
        }
    }

    public void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command.");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    // the client's packet goes through ProtocolLib's listeners first; unless cancelled, the command answers
    public void tabComplete(Player player, String text) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Client.TAB_COMPLETE);
        packet.getStrings().write(0, text);
        if (ProtocolLibrary.getProtocolManager().receiveClientPacket(player, packet).isCancelled()) {
            return;
        }
        String[] words = text.substring(1).split(" ", -1);
        PluginCommand command = plugin.getCommand(words[0]);
        if (command != null && words.length > 1) {
            player.receive("tab completions: " + command.tabComplete(player, words[0], Arrays.copyOfRange(words, 1, words.length)));
        }
    }

    public String getVersion() {
        return version;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }
}
