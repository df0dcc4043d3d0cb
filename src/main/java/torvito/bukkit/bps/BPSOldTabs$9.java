/*
 * Listens for client tab-complete packets via ProtocolLib and replaces qualifying requests with
 * its own server tab-complete reply. Static setup runs initIntConstants, then initStringConstants,
 * since the string table's size and slot indices come from the int table. The string table holds
 * the permission, prefix, split pattern and config key that onPacketReceiving tests; three entries
 * come from the XOR decoder and one from DES. Suggestions are assembled from two lists into one
 * array and sent back through the stored ProtocolManager.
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

final class BPSOldTabs$9 extends PacketAdapter {
    private static String[] stringConstants;
    /**
     * Creates and sends the reply packet; set once in the constructor.
     */
    final ProtocolManager protocolManager;
    /**
     * Indices, the string table size, the DES key length and the prefix character, written only by
     * initIntConstants.
     */
    private static int[] intConstants;

    static {
        initIntConstants();
        initStringConstants();
    }

    /**
     * Slots 1, 2 and 3 hold 1, 2 and 3, the lengths of the space strings; slot 2 doubles as the
     * cipher mode.
     */
    private static void initIntConstants() {
        intConstants = new int[7];
        intConstants[0] = (0xD ^ 0x79 ^ (0xBD ^ 0x84)) & (4 ^ 0x71 ^ (0x1D ^ 0x25) ^ -" ".length()) & ((0x1E ^ 0x76 ^ (0xFC ^ 0xB1)) & (43 + 62 - 31 + 79 ^ 111 + 160 - 189 + 106 ^ -" ".length()) ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 115 + 4 - -1 + 29 ^ 147 + 94 - 78 + 23;
        intConstants[5] = 0x81 ^ 0x85;
        intConstants[6] = 3 ^ 0xB;
    }

    private static boolean isZero(int value) {
        return value == 0;
    }

    private static boolean isNonZero(int value) {
        return value != 0;
    }

    /**
     * Passes the plugin and packet types to PacketAdapter, which decides which packets reach
     * onPacketReceiving.
     */
    BPSOldTabs$9(Plugin plugin, PacketType[] packetTypes, ProtocolManager manager) {
        super(plugin, packetTypes);
        this.protocolManager = manager;
    }

    private static boolean intsEqual(int first, int second) {
        return first == second;
    }

    public void onPacketReceiving(PacketEvent event) {
        // All five conditions must hold: packet type is client TAB_COMPLETE, the player does not
        // have the permission in slot 0, the text starts with slot 1, a regex split on slot 2
        // gives exactly one piece, and the config key in slot 3 is true. The text is read from the
        // packet twice, once per text check.
        if (isSameObject(event.getPacketType(), PacketType.Play.Client.TAB_COMPLETE) && isZero(event.getPlayer().hasPermission(stringConstants[intConstants[0]]) ? 1 : 0) && isNonZero(((String)event.getPacket().getStrings().read(intConstants[0])).startsWith(stringConstants[intConstants[1]]) ? 1 : 0) && intsEqual(((String)event.getPacket().getStrings().read(intConstants[0])).split(stringConstants[intConstants[2]]).length, intConstants[1]) && isNonZero(this.plugin.getConfig().getBoolean(stringConstants[intConstants[3]]) ? 1 : 0)) {
            // Cancel the request and answer it with our own suggestion list
            event.setCancelled(intConstants[1] != 0);
            List<String> entries = new ArrayList<String>();
            List<String> commandNames = new ArrayList<String>();
            // One array holds both lists, entries first and command names after them.
            String[] names = new String[entries.size() + commandNames.size()];
            int i = intConstants[0];
            while (isLessThan(i, entries.size())) {
                names[i] = entries.get(i);
                ++i;
            }
            int j = intConstants[0];
            while (isLessThan(j, commandNames.size())) {
                // Command names are written at j + entries.size() so they never overwrite entries,
                // each prefixed by the character intConstants[4].
                names[j + entries.size()] = String.valueOf(new StringBuilder().append((char) intConstants[4]).append(commandNames.get(j)));
                ++j;
            }
            PacketContainer packet = this.protocolManager.createPacket(PacketType.Play.Server.TAB_COMPLETE);
            // Writes the combined array into the first string-array field of the outgoing packet.
            packet.getStringArrays().write(intConstants[0], names);
            try {
                // Failure is only printed; the original request stays cancelled, so nothing
                // reaches the client.
                this.protocolManager.sendServerPacket(event.getPlayer(), packet);
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Derives a DES key from the first intConstants[6] bytes of the key's digest and decrypts in
     * mode intConstants[2], which is 2, Cipher.DECRYPT_MODE; exceptions are printed and yield
     * null.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isSameObject(Object first, Object second) {
        return first == second;
    }

    private static void initStringConstants() {
        // Four slots are filled, slot 3 by DES and the rest by the XOR decoder.
        stringConstants = new String[intConstants[5]];
        stringConstants[intConstants[0]] = decodeXorString("", "");
        stringConstants[intConstants[1]] = decodeXorString("", "");
        stringConstants[intConstants[2]] = decodeXorString("", "");
        stringConstants[intConstants[3]] = decryptDes("", "");
    }

    /**
     * Reverses Base64 to text, then XORs character by character with a repeating key, cycling by
     * keyIndex modulo key length.
     */
    private static String decodeXorString(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];
        char[] cs = encoded.toCharArray();
        int length = cs.length;
        int i = intConstants[0];
        while (isLessThan(i, length)) {
            char c = cs[i];
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
        }
        return String.valueOf(sb);
    }

    private static boolean isLessThan(int first, int second) {
        return first < second;
    }
}
