/*
 * Starts the plugin by running its file loading, event, command, version, update and tab setup
 * calls in a fixed order, then registers a metrics collector with a chart that reports the online
 * player count. A static block fills two tables before any instance exists. The int table supplies
 * indices, the string table's size and the metrics argument. The string table is filled by
 * Base64-then-XOR decoding.
 */
package torvito.bukkit.launcher;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.bukkit.Bukkit;

import torvito.bukkit.bps.BPSMain;
import torvito.bukkit.manager.BPSManager;
import torvito.bukkit.utils.Metrics;

public class BPSLauncher implements BPSLaunch {
    private static String[] lookupStrings;
    private static BPSLauncher launcher;
    public final BPSMain plugin = BPSMain.getPlugin(BPSMain.class);
    private static int[] lookupInts;

    static {
        // Runs first because the string table's size, its slot index and the decoder's start index
        // are all read from lookupInts.
        initLookupInts();
        initLookupStrings();
    }

    private static void initLookupInts() {
        lookupInts = new int[3];
        lookupInts[0] = -"   ".length() & (~0x6000 & 0x7F7B);
        // Both operands equal 0x2B, so x & ~x gives 0, used as the slot and loop start index; the
        // next entry is 1, the table size.
        lookupInts[1] = ~(0x1E ^ 0x35) & (0x97 ^ 0xBC);
        lookupInts[2] = " ".length();
    }
    private static void initLookupStrings() {
        lookupStrings = new String[lookupInts[2]];
        lookupStrings[lookupInts[1]] = decodeXor("" , "");
    }
    // Base64-decodes the input, then XORs each char with the repeating key.
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = lookupInts[1];
        char[] cs;
        int length = (cs = encoded.toCharArray()).length;
        int i = lookupInts[1];
        while (i < length) {
            char c = cs[i];
            // The modulo wraps the key index, so a key shorter than the text repeats from its
            // start.
            result.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
        }
        return String.valueOf(result);
    }
    public static BPSLauncher getInstance() {
        return launcher;
    }

    @Override
    public void launch(BPSMain plugin) {
        // Stored before the setup calls, so getInstance returns null until launch has run.
        launcher = this;
        plugin.LoadALLFiles();
        plugin.STNEvents();
        plugin.Commands();
        plugin.updateChecker();
        plugin.getVersion();
        plugin.getLatesVersion();
        BPSManager.AutoUpdate();
        plugin.STNTabsOld();
        plugin.STNTabsUpdate();

        final Metrics metrics = new Metrics(plugin, lookupInts[0]);
        // The supplier is re-evaluated on each metrics collection, so the chart reads the current
        // online count rather than the count at launch.
        final Metrics.SingleLineChart singleLineChart = new Metrics.SingleLineChart(lookupStrings[lookupInts[1]], () -> Bukkit.getOnlinePlayers().size());
        metrics.addCustomChart(singleLineChart);
        plugin.Message();
    }

    @Override
    public void shutdown() {

    }
}
