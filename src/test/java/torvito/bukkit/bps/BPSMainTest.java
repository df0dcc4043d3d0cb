/*
 * Starts the plug-in once on a Server built in the test, with a local HTTP server answering the
 * update check. It then checks what enabling registered and printed, the help output for the
 * console and for players, and the message of a failed update check. It also checks tab completion
 * by permission and argument position, and the adapters of one old tab setup. All tests share the
 * server, the plug-in and the console's received list, so each test that reads the console clears
 * it first, and the join of Steve and the rewritten update-url stay for the tests after.
 */
package torvito.bukkit.bps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.sun.net.httpserver.HttpServer;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import torvito.bukkit.events.BPSEvent;
import torvito.bukkit.events.BPSUpdate;

// The plug-in's classes hold it in static fields, so one server and plug-in serve every test.
class BPSMainTest {
    /**
     * Static, so JUnit makes one folder for the whole class; it serves as the server folder.
     */
    @TempDir
    static File folder;
    static Server server;
    static BPSMain plugin;
    /**
     * A copy, because later tests clear the console list that console() returns.
     */
    static List<String> toldAtStart;

    @BeforeAll
    static void enable() throws Exception {
        // Port 0 lets the system pick a free port, read back below when the URL is built.
        HttpServer updates = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        updates.createContext("/", exchange -> {
            byte[] body = "2.0\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        updates.start();
        // Written before enable, so saveDefaultConfig keeps this file and the check at startup
        // reads its URL.
        writeConfig("http://127.0.0.1:" + updates.getAddress().getPort() + "/");
        server = new Server("git-Spigot (MC: 1.16.5)", folder);
        Bukkit.setServer(server);
        plugin = (BPSMain) server.enable();
        toldAtStart = new ArrayList<>(console());
        updates.stop(0);
    }

    static void writeConfig(String updateUrl) throws Exception {
        File config = new File(folder, "plugins/BPS/config.yml");
        config.getParentFile().mkdirs();
        // The config.yml on the test class path must contain update-url: '' exactly, or the
        // replace changes nothing.
        String text = new String(Files.readAllBytes(Paths.get(BPSMainTest.class.getClassLoader().getResource("config.yml").toURI())), StandardCharsets.UTF_8);
        Files.write(config.toPath(), text.replace("update-url: ''", "update-url: '" + updateUrl + "'").getBytes(StandardCharsets.UTF_8));
    }

    static List<String> console() {
        return server.getConsoleSender().getReceived();
    }

    @Test
    void startRegistersEverythingAndReadsTheLatestVersion() {
        PluginCommand bps = plugin.getCommand("bps");
        assertTrue(bps.getExecutor() instanceof BPSCommand);
        assertTrue(bps.getTabCompleter() instanceof BPSTabCompleter);
        List<Listener> listeners = server.getPluginManager().getListeners();
        assertTrue(listeners.stream().anyMatch(l -> l instanceof BPSEvent));
        assertTrue(listeners.stream().anyMatch(l -> l instanceof BPSUpdate));
        assertEquals("2.0", plugin.getLatesVersion());
        assertTrue(toldAtStart.stream().anyMatch(line -> line.contains("2.0") && line.contains("1.0")), toldAtStart.toString());
    }

    @Test
    void helpGoesToTheConsoleAndToPlayersWithTheirName() {
        console().clear();
        // With no arguments and with two unknown ones the console gets the help, so its reload
        // line comes twice.
        server.handle("bps");
        server.handle("bps a b");
        assertEquals(2, console().stream().filter("\u00A7c/bps reload \u00A77- reloads the config"::equals).count(), console().toString());
        server.handle("join Steve");
        server.handle("Steve: /bps");
        Player steve = server.getOnlinePlayers().stream().filter(p -> p.getName().equals("Steve")).findFirst().get();
        assertTrue(steve.getReceived().contains("\u00A77Hello \u00A7fSteve"), steve.getReceived().toString());
    }

    @Test
    void aFailedUpdateCheckIsToldToTheConsole() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            // The port is closed again at once, so a connection to it should be refused and the
            // check fails without waiting.
            closedPort = socket.getLocalPort();
        }
        writeConfig("http://127.0.0.1:" + closedPort + "/");
        // Needed because getConfig keeps the config it loaded until reloadConfig.
        plugin.reloadConfig();
        console().clear();
        plugin.updateChecker();
        assertTrue(console().stream().anyMatch(line -> line.contains("update check failed")), console().toString());
    }

    @Test
    void tabCompletionOfBpsOnlyForOperatorsAtTheFirstArgument() {
        PluginCommand bps = plugin.getCommand("bps");
        assertEquals(2, bps.tabComplete(new Player("Op", true), "bps", new String[]{""}).size());
        assertNull(bps.tabComplete(new Player("Op", true), "bps", new String[]{"a", ""}));
        assertNull(bps.tabComplete(new Player("Guest", false), "bps", new String[]{""}));
    }

    @Test
    void oldServerTabBlockingRegistersItsAdapters() {
        List<PacketAdapter> listeners = ProtocolLibrary.getProtocolManager().getPacketListeners();
        // The protocol manager's listener list is live and shared, so emptying it lets the count
        // see only what UnoNueveUno adds.
        listeners.clear();
        BPSOldTabs.UnoNueveUno();
        assertEquals(2, listeners.size());
        assertTrue(listeners.stream().anyMatch(l -> l.getClass().isAnonymousClass() && l.getClass().getEnclosingClass() == BPSOldTabs.class));
        assertTrue(listeners.stream().anyMatch(l -> l instanceof BPSOldTabs$9));
    }
}
