/*
 * Handles client tab-completion requests: if the player lacks a permission, the typed text matches
 * a prefix and split rule, and a config switch is on, the request is cancelled and answered with
 * an empty suggestion packet. A static block fills the integer table before the string table,
 * because initLookupStrings sizes and indexes its array through that table. The four strings used
 * by onPacketReceiving come from the three decode helpers.
 */
package torvito.bukkit.bps;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.plugin.Plugin;

final class BPSOldTabs$20 extends PacketAdapter {
    /**
     * Slots used by onPacketReceiving: 0 permission node, 1 prefix, 2 split pattern, 3 config key.
     */
    private static String[] lookupStrings;
    private static int[] intConstants;

    /**
     * The plugin handed to PacketAdapter becomes the plugin field that supplies the config.
     */
    BPSOldTabs$20(Plugin pluginInstance, PacketType[] packetTypes, ProtocolManager manager) {
        super(pluginInstance, packetTypes);
        this.protocolManager = manager;
    }

    private static void initLookupStrings() {
        lookupStrings = new String[intConstants[5]];
        lookupStrings[intConstants[0]] = decryptWithEmptyAlgorithm("", "");
        lookupStrings[intConstants[1]] = decryptDesWithHashedKey("", "");
        lookupStrings[intConstants[2]] = xorDecodeBase64("", "");
        lookupStrings[intConstants[3]] = xorDecodeBase64("", "");
    }
    final ProtocolManager protocolManager;
    static {
        // Order matters: initLookupStrings reads intConstants[5] for its size and intConstants[0]
        // to [3] as indexes.
        initIntConstants();
        initLookupStrings();
    }

    /**
     * Decodes the Base64 input to UTF-8 text and XORs character i with key character i modulo key
     * length; with a two-character key, characters 0, 2, 4 use key[0] and 1, 3, 5 use key[1].
     */
    private static String xorDecodeBase64(String encodedBase64, String keyString) {
        encodedBase64 = new String(Base64.getDecoder().decode(encodedBase64.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = keyString.toCharArray();
        int n = BPSOldTabs$20.intConstants[0];
        final char[] charArray2 = encodedBase64.toCharArray();
        for (int length = charArray2.length, i = BPSOldTabs$20.intConstants[0]; isLessThan(i, length); ++i) {
            final char c = charArray2[i];
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    private static boolean isSameReference(Object o, Object o2) {
        return o == o2;
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }

    private static void initIntConstants() {
        intConstants = new int[7];
        intConstants[0] = (0x37 ^ 4) & ~(0x19 ^ 0x2a); // 0
        intConstants[1] = " ".length(); // 1
        intConstants[2] = "  ".length(); // 2
        intConstants[3] = "   ".length(); // 3
        intConstants[4] = 26 + 67 - 62 + 146 ^ 126 + 129 - 115 + 18; // 47
        intConstants[5] = 0xb3 ^ 0xbc ^ (0x3d ^ 0x36); // 4
        intConstants[6] = 0x14 ^ 0x1c; // 8
    }

    public void onPacketReceiving(final PacketEvent packetEvent) {
        // All five conditions must hold, each tested only if the previous passed. The split yields
        // one piece when the pattern is absent or only trails the text, and also for empty text.
        if (isSameReference(packetEvent.getPacketType(), PacketType.Play.Client.TAB_COMPLETE) && isZero(packetEvent.getPlayer().hasPermission(BPSOldTabs$20.lookupStrings[BPSOldTabs$20.intConstants[0]]) ? 1 : 0) && isNonZero(((String)packetEvent.getPacket().getStrings().read(BPSOldTabs$20.intConstants[0])).startsWith(BPSOldTabs$20.lookupStrings[BPSOldTabs$20.intConstants[1]]) ? 1 : 0) && intsEqual(((String)packetEvent.getPacket().getStrings().read(BPSOldTabs$20.intConstants[0])).split(BPSOldTabs$20.lookupStrings[BPSOldTabs$20.intConstants[2]]).length, BPSOldTabs$20.intConstants[1]) && isNonZero(this.plugin.getConfig().getBoolean(BPSOldTabs$20.lookupStrings[BPSOldTabs$20.intConstants[3]]) ? 1 : 0)) {
            // Cancelling stops the server from answering on its own; the reply below replaces it.
            packetEvent.setCancelled((BPSOldTabs$20.intConstants[1] != 0));
            // Answers the request with an empty suggestion list
            final List<String> list = new ArrayList<String>();
            // Both lists are empty here, so the array is empty and the loops never run.
            final List<String> list2 = new ArrayList<String>();
            final String[] a = new String[list.size() + list2.size()];
            for (int i = BPSOldTabs$20.intConstants[0]; isLessThan(i, list.size()); ++i) {
                a[i] = list.get(i);
            }
            for (int j = BPSOldTabs$20.intConstants[0]; isLessThan(j, list2.size()); ++j) {
                // Entries from list2 follow those of list, each starting with the character whose
                // code is intConstants[4] (47).
                a[j + list.size()] = String.valueOf(new StringBuilder()
                        .append((char)BPSOldTabs$20.intConstants[4])
                        .append(list2.get(j)));
            }
            final PacketContainer tabComplete = this.protocolManager.createPacket(PacketType.Play.Server.TAB_COMPLETE);
            // Index 0 is the packet's suggestion array.
            tabComplete.getStringArrays().write(BPSOldTabs$20.intConstants[0], a);
            try {
                this.protocolManager.sendServerPacket(packetEvent.getPlayer(), tabComplete);
            }
            catch (InvocationTargetException ex) {
                // If sending fails, the exception is printed and the request remains cancelled, so
                // nothing reaches the player.
                ex.printStackTrace();
            }
        }
    }

    private static boolean intsEqual(int n, int n2) {
        return n == n2;
    }

    private static boolean isZero(int n) {
        return n == 0;
    }

    /**
     * Hashes the key string, uses the digest as a decryption key, Base64-decodes the input and
     * returns the UTF-8 plaintext, or prints the exception and returns null.
     */
    private static String decryptWithEmptyAlgorithm(String encryptedBase64, String keyString) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(keyString.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec key = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedBase64.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same path with DES: the digest is truncated or zero-padded to intConstants[6] (8) bytes for
     * the DES key; any failure prints and yields null.
     */
    private static String decryptDesWithHashedKey(String encryptedBase64, String keyString) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(keyString.getBytes(StandardCharsets.UTF_8));
            byte[] desKey = Arrays.copyOf(keyBytes, BPSOldTabs$20.intConstants[6]);
            SecretKeySpec key = new SecretKeySpec(desKey, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedBase64.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
