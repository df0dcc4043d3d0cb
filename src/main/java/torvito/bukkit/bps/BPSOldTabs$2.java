/*
 * Intercepts client tab-completion requests and, when every listed condition holds, cancels the
 * request and sends back its own empty suggestion list. The static initializer fills the integer
 * table first and then the string table, because each string slot is indexed, and the string array
 * sized, through the integer table. onPacketReceiving reads its permission node, prefix, split
 * pattern and config key from that string table, and each slot is produced by one of the three
 * decode helpers.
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

final class BPSOldTabs$2 extends PacketAdapter {
    /**
     * Read by index in onPacketReceiving: 0 permission node, 1 required prefix, 2 split pattern, 3
     * config key that turns the handling on.
     */
    private static String[] lookupStrings;
    final ProtocolManager protocolManager;
    private static int[] intConstants;

    static {
        // Must run first, since initLookupStrings sizes its array with intConstants[5] (4) and
        // indexes it with intConstants[0] to [3].
        initIntConstants();
        initLookupStrings();
    }

    private static void initIntConstants() {
        BPSOldTabs$2.intConstants = new int[7];
        BPSOldTabs$2.intConstants[0] = (0xe5 ^ 0xaf) & ~(0x64 ^ 0x2e); // 0
        BPSOldTabs$2.intConstants[1] = " ".length(); // 1
        BPSOldTabs$2.intConstants[2] = "  ".length(); // 2
        BPSOldTabs$2.intConstants[3] = "   ".length(); // 3
        BPSOldTabs$2.intConstants[4] = 86 + 69 - 57 + 57 ^ 26 + 12 - -6 + 136; // 47
        BPSOldTabs$2.intConstants[5] = 0x20 ^ 0x24; // 4
        BPSOldTabs$2.intConstants[6] = 173 + 134 - 179 + 76 ^ 116 + 85 - 88 + 83; // 8
    }

    private static void initLookupStrings() {
        BPSOldTabs$2.lookupStrings = new String[BPSOldTabs$2.intConstants[5]];
        BPSOldTabs$2.lookupStrings[BPSOldTabs$2.intConstants[0]] = decryptDesWithHashedKey("", "");
        BPSOldTabs$2.lookupStrings[BPSOldTabs$2.intConstants[1]] = decryptWithEmptyAlgorithm("", "");
        BPSOldTabs$2.lookupStrings[BPSOldTabs$2.intConstants[2]] = xorDecodeBase64("", "");
        BPSOldTabs$2.lookupStrings[BPSOldTabs$2.intConstants[3]] = decryptDesWithHashedKey("", "");
    }

    private static boolean isZero(int n) {
        return n == 0;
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

    private static boolean intsEqual(int n, int n2) {
        return n == n2;
    }

    /**
     * PacketAdapter keeps the plugin as the plugin field, which onPacketReceiving uses for its
     * config lookup.
     */
    BPSOldTabs$2(final Plugin plugin, final PacketType[] array, final ProtocolManager protocolManager) {
        super(plugin, array);
        this.protocolManager = protocolManager;
    }

    /**
     * Hashes the key string, uses the digest as the cipher key in decrypt mode, Base64-decodes the
     * input and returns the plaintext as UTF-8; any exception is printed and null is returned
     * instead.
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

    public void onPacketReceiving(final PacketEvent packetEvent) {
        // Checked left to right, stopping at the first false: client tab-complete packet, player
        // lacks the slot 0 permission, typed text starts with slot 1, splitting by slot 2 gives
        // exactly one piece, and the config boolean named by slot 3 is true. One piece means the
        // pattern never matches or only matches at the end, since String.split drops trailing
        // empty strings.
        if (isSameReference(packetEvent.getPacketType(), PacketType.Play.Client.TAB_COMPLETE) && isZero(packetEvent.getPlayer().hasPermission(BPSOldTabs$2.lookupStrings[BPSOldTabs$2.intConstants[0]]) ? 1 : 0) && isNonZero(((String)packetEvent.getPacket().getStrings().read(BPSOldTabs$2.intConstants[0])).startsWith(BPSOldTabs$2.lookupStrings[BPSOldTabs$2.intConstants[1]]) ? 1 : 0) && intsEqual(((String)packetEvent.getPacket().getStrings().read(BPSOldTabs$2.intConstants[0])).split(BPSOldTabs$2.lookupStrings[BPSOldTabs$2.intConstants[2]]).length, BPSOldTabs$2.intConstants[1]) && isNonZero(this.plugin.getConfig().getBoolean(BPSOldTabs$2.lookupStrings[BPSOldTabs$2.intConstants[3]]) ? 1 : 0)) {
            // Cancelling keeps the server from handling the request, so only the packet built
            // below reaches the player.
            packetEvent.setCancelled((BPSOldTabs$2.intConstants[1] != 0));
            // Answers the request with an empty suggestion list
            final List<String> list = new ArrayList<String>();
            // Both lists stay empty, so the array has length 0 and neither loop runs.
            final List<String> list2 = new ArrayList<String>();
            final String[] a = new String[list.size() + list2.size()];
            for (int i = BPSOldTabs$2.intConstants[0]; isLessThan(i, list.size()); ++i) {
                a[i] = list.get(i);
            }
            for (int j = BPSOldTabs$2.intConstants[0]; isLessThan(j, list2.size()); ++j) {
                // list2 entries go after list's, each prefixed with the character of code
                // intConstants[4] (47).
                a[j + list.size()] = String.valueOf(new StringBuilder().append((char)BPSOldTabs$2.intConstants[4]).append(list2.get(j)));
            }
            final PacketContainer tabComplete = this.protocolManager.createPacket(PacketType.Play.Server.TAB_COMPLETE);
            tabComplete.getStringArrays().write(BPSOldTabs$2.intConstants[0], a);
            try {
                this.protocolManager.sendServerPacket(packetEvent.getPlayer(), tabComplete);
            }
            catch (InvocationTargetException ex) {
                // A failed send is only printed; the request stays cancelled, so the player gets
                // no suggestions at all.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Like decryptWithEmptyAlgorithm, but the digest is cut or zero-padded to intConstants[6] (8)
     * bytes, the key length DES takes, before building the key; errors print and return null.
     */
    private static String decryptDesWithHashedKey(String encryptedBase64, String keyString) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(keyString.getBytes(StandardCharsets.UTF_8));
            byte[] desKey = Arrays.copyOf(keyBytes, BPSOldTabs$2.intConstants[6]);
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

    /**
     * Base64-decodes to UTF-8 text, then XORs each character with the key character at its
     * position modulo the key length, so with a three-character key, characters 4 and 5 use key[1]
     * and key[2].
     */
    private static String xorDecodeBase64(String string, final String s) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s.toCharArray();
        int n = BPSOldTabs$2.intConstants[0];
        final char[] charArray2 = string.toCharArray();
        for (int length = charArray2.length, i = BPSOldTabs$2.intConstants[0]; isLessThan(i, length); ++i) {
            final char c = charArray2[i];
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }
}
