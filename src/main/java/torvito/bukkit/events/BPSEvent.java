/*
 * Cancels listed commands for players without a given permission. When a player types a command,
 * the handler checks a config switch and splits the message. If the first token equals a prefix
 * plus any entry in a configured list, it cancels the command, sends configured lines with
 * placeholders and colors, then plays a sound and shows a title through BPSManager. Config keys,
 * the separator, the permission and the prefix come from a static string table filled once at
 * class load. The table's slots are addressed through a static int array, which is built first
 * because the decoders read it too.
 */
package torvito.bukkit.events;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

import torvito.bukkit.bps.BPSMain;
import torvito.bukkit.manager.BPSManager;

public class BPSEvent implements Listener {
    /**
     * Holds the table indices and size, plus the loop start and cipher mode used inside the
     * decoders.
     */
    private static int[] intConstants;
    /**
     * An entry stays null if its decryption throws.
     */
    private static String[] stringTable;

    /**
     * Only the plugin reference is kept, so config values are read fresh on each event rather than
     * cached.
     */
    private final BPSMain plugin = BPSMain.getPlugin(BPSMain.class);

    static {
        // Must run before initStringTable, which sizes the table and calls decoders that all index
        // intConstants; a null array would fail there.
        initIntConstants();
        initStringTable();
    }

    @EventHandler
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
        // When this config boolean is false or missing, the handler does nothing.
        if (plugin.getConfig().getBoolean(stringTable[intConstants[0]])) {
            Player player = event.getPlayer();
            // Only the first token is compared, so arguments after the command never affect
            // matching.
            String[] args = event.getMessage().split(stringTable[intConstants[1]]);
            // Players holding this permission skip the check entirely.
            if (!player.hasPermission(stringTable[intConstants[2]])) {
                Iterator iterator = plugin.getConfig().getStringList(stringTable[intConstants[3]]).iterator();
                while (iterator.hasNext()) {
                    String command = (String) iterator.next();
                    // The first token is lowercased but the list entry is not, so an entry matches
                    // only if it is stored in lower case. The loop does not stop at a match, so a
                    // command listed twice sends the lines, sound and title twice.
                    if (args[intConstants[0]].toLowerCase().equals(String.valueOf(new StringBuilder().append(stringTable[intConstants[4]]).append(command)))) {
                        // intConstants[1] is one, so this always passes true.
                        event.setCancelled(intConstants[1] != 0);
                        // Placeholders are filled across the whole list here and then once more on
                        // each line below, before colors are added.
                        List<String> placeholders = BPSManager.setPlaceholders(player, plugin.getConfig().getStringList(stringTable[intConstants[5]]));
                        Iterator lineIterator = placeholders.iterator();
                        while (lineIterator.hasNext()) {
                            String line = (String) lineIterator.next();
                            player.sendMessage(BPSManager.addColors(BPSManager.setPlaceholders(player, line)));
                        }
                        BPSManager.sound(player);
                        BPSManager.title(player);
                    }
                }
            }
        }
    }

    private static void initStringTable() {
        // Sized by intConstants[6]; each of the six slots below is filled by one of the two
        // decoders.
        stringTable = new String[intConstants[6]];
        stringTable[intConstants[0]] = xorDecode("", "");
        stringTable[intConstants[1]] = decryptBase64("", "");
        stringTable[intConstants[2]] = decryptBase64("", "");
        stringTable[intConstants[3]] = xorDecode("", "");
        stringTable[intConstants[4]] = decryptBase64("", "");
        stringTable[intConstants[5]] = decryptBase64("", "");
    }

    // Evaluates to the indices 0..5 and the table size 6
    private static void initIntConstants() {
        intConstants = new int[7];
        intConstants[0] = (0x84 ^ 0x8E) & ~(0x1C ^ 0x16);
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 0xF7 ^ 0x93 ^ (0xC5 ^ 0xA5);
        intConstants[5] = 0x2B ^ 0x6C ^ (0xA ^ 0x48);
        intConstants[6] = 0x2A ^ 0x72 ^ (0x2F ^ 0x71);
    }

    /**
     * Hashes the key string with MessageDigest and uses the digest as key bytes. It Base64-decodes
     * the input and runs the cipher in mode intConstants[2], which is two, Cipher.DECRYPT_MODE,
     * reading the result as UTF-8. Any exception prints a stack trace and returns null instead of
     * throwing, so class loading continues with a null entry.
     */
    private static String decryptBase64(String encrypted, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], secretKey);
            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypted, StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each char with the key char at the same
     * position modulo the key length. With a three-char key, index 4 uses key char 1.
     */
    private static String xorDecode(String encrypted, String key) {
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // Both counters start at intConstants[0] and advance together, so the key repeats from its
        // start.
        int keyIndex = intConstants[0];
        char[] cs = encrypted.toCharArray();
        int length = cs.length;
        int index = intConstants[0];
        while (index < length) {
            char c = cs[index];
            decrypted.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            index++;
        }
        return String.valueOf(decrypted);
    }
}
