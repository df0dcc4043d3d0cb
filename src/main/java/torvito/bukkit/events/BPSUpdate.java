/*
 * Notifies operators on join when BPSMain reports an update, as long as a config switch is on. It
 * plays a configured sound, sends a prefixed notice and a line with the current and latest
 * versions, and shows a title with the same two versions. Config keys and message pieces come from
 * a static string table decoded once at class load by an XOR decoder and two cipher-based
 * decoders. The int array that indexes the table also supplies the color-code character and the
 * cipher mode, so it is built first.
 */
package torvito.bukkit.events;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

import torvito.bukkit.bps.BPSMain;
import torvito.bukkit.material.XSound;

public class BPSUpdate implements Listener {
    /**
     * Mixes indices with other values: [2] is the color-code character, [11] the table size, [3]
     * also the cipher mode and [9] also the DES key length.
     */
    private static int[] intConstants;
    private static String[] stringTable;

    private final BPSMain plugin = BPSMain.getPlugin(BPSMain.class);

    static {
        // Must come first, since the table size, its indices and the decoder counters all come
        // from intConstants.
        initIntConstants();
        initStringTable();
    }

    @EventHandler
    public void Updates(PlayerJoinEvent event) {
        // When this config switch is missing or false, no notice is shown.
        if (plugin.getConfig().getBoolean(stringTable[intConstants[0]])) {
            Player op = event.getPlayer();
            // isUpdateAvailable is only called for operators; non-operators never see the notice.
            if (op.isOp() && plugin.isUpdateAvailable()) {
                Player player = event.getPlayer();
                // The sound name is taken from config and resolved by XSound.
                XSound.play(player, plugin.getConfig().getString(stringTable[intConstants[1]]));
                // (char) intConstants[2] is the alternate color character, so codes written with
                // it in the prefix and message pieces become colors.
                player.sendMessage(ChatColor.translateAlternateColorCodes((char) intConstants[2],
                        String.valueOf(new StringBuilder().append(plugin.prefix).append(stringTable[intConstants[3]]))));
                // getLatesVersion is called here and again for the title; each call's result is
                // shown.
                player.sendMessage(ChatColor.translateAlternateColorCodes((char) intConstants[2],
                        String.valueOf(new StringBuilder().append(stringTable[intConstants[4]]).append(plugin.version)
                                .append(stringTable[intConstants[5]]).append(plugin.getLatesVersion()).append(stringTable[intConstants[6]]))));
                // The title wraps the current version between two table strings and the subtitle
                // wraps the latest version the same way.
                player.getPlayer().sendTitle(ChatColor.translateAlternateColorCodes((char) intConstants[2],
                        String.valueOf(new StringBuilder().append(stringTable[intConstants[7]]).append(plugin.version).append(stringTable[intConstants[8]]))),
                        ChatColor.translateAlternateColorCodes((char) intConstants[2],
                                String.valueOf(new StringBuilder().append(stringTable[intConstants[9]]).append(plugin.getLatesVersion()).append(stringTable[intConstants[10]]))));
            }
        }
    }

    // Evaluates to the indices 0..9, the color code character '&' at [2] and the table size 10
    private static void initIntConstants() {
        // Slot [11] sizes the string table, and slot [2] holds a character rather than an index.
        intConstants = new int[12];
        intConstants[0] = (0x93 ^ 0x9A ^ (0xDC ^ 0xC0)) & (0xD6 ^ 0x94 ^ (0xF2 ^ 0xA5) ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = 115 + 89 - 127 + 67 ^ 59 + 6 - 38 + 155;
        intConstants[3] = "  ".length();
        intConstants[4] = "   ".length();
        intConstants[5] = 0xDD ^ 0x9A ^ (0x54 ^ 0x17);
        intConstants[6] = 3 ^ 0x15 ^ (0x84 ^ 0x97);
        intConstants[7] = 0x9F ^ 0x99;
        intConstants[8] = 0x8F ^ 0x88;
        intConstants[9] = 0xAA ^ 0xAC ^ (0x7E ^ 0x70);
        intConstants[10] = 1 ^ 0x5D ^ (0xE6 ^ 0xB3);
        intConstants[11] = 0x7B ^ 6 ^ (6 ^ 0x71);
    }

    private static void initStringTable() {
        // No assignment uses intConstants[2] as an index, since that value is the color character.
        stringTable = new String[intConstants[11]];
        stringTable[intConstants[0]] = xorDecode("", "");
        stringTable[intConstants[1]] = decryptBase64Des("", "");
        stringTable[intConstants[3]] = xorDecode("", "");
        stringTable[intConstants[4]] = decryptBase64Des("", "");
        stringTable[intConstants[5]] = decryptBase64("", "");
        stringTable[intConstants[6]] = decryptBase64("", "");
        stringTable[intConstants[7]] = xorDecode("", "");
        stringTable[intConstants[8]] = decryptBase64Des("", "");
        stringTable[intConstants[9]] = decryptBase64Des("", "");
        stringTable[intConstants[10]] = decryptBase64("", "");
    }

    /**
     * Base64-decodes to UTF-8 text and XORs each char with the key, repeating the key from its
     * start; a two-char key applies its chars alternately.
     */
    private static String xorDecode(String encrypted, String key) {
        String decoded = encrypted;
        decoded = new String(Base64.getDecoder().decode(decoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];
        char[] chars = decoded.toCharArray();
        int length = chars.length;
        int index = intConstants[0];
        while (index < length) {
            char c = chars[index];
            stringBuilder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Uses the digest of the key string as key bytes and initializes the cipher with mode
     * intConstants[3]. On any exception it prints a stack trace and returns null, leaving that
     * table slot null.
     */
    private static String decryptBase64(String encrypted, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[3], secretKeySpec);
            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptBase64Des(String encryptedString, String key) {
        try {
            // Arrays.copyOf cuts the digest to intConstants[9] bytes to fit the fixed DES key
            // size.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], secretKey);
            // Base64 decoding runs inside the try, so malformed input also ends in the catch and
            // yields null.
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
