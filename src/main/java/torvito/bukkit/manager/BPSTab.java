/*
 * Hides the command list sent to a player when a config flag is on and the player lacks a given
 * permission, by clearing the commands in the send event. The config key and permission name sit
 * in a two-slot string table built in the static block. Slot 0 comes from cipher decryption and
 * slot 1 from Base64-then-XOR decoding. The slot indices, the table size and the cipher mode come
 * from an int table that is filled first.
 */
package torvito.bukkit.manager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandSendEvent;

import torvito.bukkit.bps.BPSMain;

public class BPSTab implements Listener {
    private static final BPSMain plugin;
    private static int[] intConstants;
    private static String[] stringConstants;

    static {
        initIntConstants();
        initStringConstants();
        plugin = BPSMain.getPlugin(BPSMain.class);
    }
    // Derives the key from a digest of the passphrase and decrypts the Base64 input.
    private static String decryptWithCipher(String encrypted, String passphrase) {
        try {
            byte[] key = MessageDigest.getInstance("").digest(passphrase.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(key, "");
            Cipher cipher = Cipher.getInstance("");
            // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], secretKey);
            byte[] decodedBytes = cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)));
            return new String(decodedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure here is printed and gives null instead of throwing, so the static block
            // carries on to fill the next slot.
            e.printStackTrace();
            return null;
        }
    }
    private static void initStringConstants() {
        stringConstants = new String[intConstants[2]];
        stringConstants[intConstants[0]] = decryptWithCipher("" , "");
        stringConstants[intConstants[1]] = decodeXor("" , "");
    }
    private static void initIntConstants() {
        intConstants = new int[3];
        // 0x3C ^ 0x0 is 0x3C and 0x25 ^ 0x19 is also 0x3C, so x & ~x gives 0.
        intConstants[0] = (0x3C ^ 0x0) & ~(0x25 ^ 0x19);
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
    }

    @EventHandler
    public void onCommandTabSend(final PlayerCommandSendEvent event) {
        // Both checks must hold; with the flag off, or for a player with the permission, the list
        // is left unchanged.
        if (plugin.getConfig().getBoolean(stringConstants[intConstants[0]]) && !event.getPlayer().hasPermission(stringConstants[intConstants[1]])) {
            // Clearing the event's collection empties the command list this player receives.
            event.getCommands().clear();
        }
    }
    // Base64-decodes the input, then XORs each char with the repeating key.
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];
        char[] cs;
        int length = (cs = encoded.toCharArray()).length;
        int i = intConstants[0];
        while (i < length) {
            char c = cs[i];
            result.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
        }
        return String.valueOf(result);
    }
}
