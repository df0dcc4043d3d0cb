/*
 * Offers Bukkit command tab completion: senders with the permission stored in stringConstants get
 * two fixed suggestions for the first argument, and every other call returns null. As in the
 * packet adapters, the static block builds intConstants first and stringConstants from it, so the
 * string slots exist before any completion runs.
 */
package torvito.bukkit.bps;

import org.jetbrains.annotations.NotNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class BPSTabCompleter implements TabCompleter {
    /**
     * Slot 0 is the permission name; slots 1 and 2 are the two suggestions.
     */
    private static String[] stringConstants;
    private static int[] intConstants;

    static {
        initIntConstants();
        initStringConstants();
    }

    /**
     * Base64-decodes to UTF-8 text and XORs each character with the key, wrapping the key index by
     * its length.
     */
    private static String decodeXorString(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];
        char[] cs = encoded.toCharArray();
        int length = cs.length;
        int i = intConstants[0];
        while (i < length) {
            char c = cs[i];
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
        }
        return String.valueOf(sb);
    }

    /**
     * Builds a DES key from the key's digest cut to intConstants[4] bytes and decrypts with mode
     * 2, Cipher.DECRYPT_MODE; on any exception it prints the trace and returns null.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[4]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Slots 1 to 3 are 1, 2 and 3, used as indices, array sizes and the cipher mode.
     */
    private static void initIntConstants() {
        intConstants = new int[5];
        intConstants[0] = (0x92 ^ 0xBE ^ (0x60 ^ 0xD)) & (47 + 93 - -64 + 12 ^ 56 + 38 - 26 + 85 ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 143 + 86 - 71 + 12 ^ 39 + 133 - 40 + 30;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        // A null return makes Bukkit fall back to its default completion, not an empty list.
        if (!sender.hasPermission(stringConstants[intConstants[0]])) {
            return null;
        }
        // Only the first argument (args.length of 1) gets suggestions; deeper arguments fall
        // through to null.
        if (args.length == intConstants[1]) {
            String[] options = new String[intConstants[2]];
            options[intConstants[0]] = stringConstants[intConstants[1]];
            options[intConstants[1]] = stringConstants[intConstants[2]];
            // Arrays.asList returns a fixed-size list backed by the options array.
            return Arrays.asList(options);
        }
        return null;
    }

    private static void initStringConstants() {
        // Three slots: two from DES and the last from the XOR decoder.
        stringConstants = new String[intConstants[3]];
        stringConstants[intConstants[0]] = decryptDes("", "");
        stringConstants[intConstants[1]] = decryptDes("", "");
        stringConstants[intConstants[2]] = decodeXorString("", "");
    }
}
