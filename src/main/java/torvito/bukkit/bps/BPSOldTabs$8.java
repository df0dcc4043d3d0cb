/*
 * Intercepts client tab-complete packets through ProtocolLib and, when a request passes a chain of
 * permission, text and config checks, cancels it and answers with a server tab-complete packet
 * built here. The static initializer fills intConstants before stringConstants, because both
 * decoders and every check index into intConstants. onPacketReceiving is the entry point
 * ProtocolLib calls for the packet types handed to the constructor, and it only reads the shared
 * static tables.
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

final class BPSOldTabs$8 extends PacketAdapter {
    /**
     * Manager used both to create the reply packet and to send it to the requesting player.
     */
    final ProtocolManager protocolManager;
    /**
     * Small integers used as array indices, sizes, the cipher mode, the key length and the prefix
     * character; filled once by initIntConstants.
     */
    private static int[] intConstants;
    /**
     * Permission name, prefix text, split pattern and config key read by onPacketReceiving;
     * entries may be null if decryptDes failed.
     */
    private static String[] stringConstants;

    static {
        initIntConstants();
        initStringConstants();
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at
     * keyIndex modulo the key length, so a short key repeats across longer text. A non-empty
     * decoded text needs a non-empty key, since the key length is the divisor.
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

    /**
     * Hashes the key, truncates the digest to intConstants[6] bytes to form the DES key, and
     * decrypts the Base64 ciphertext. Any failure is printed and turns into null, which then sits
     * in stringConstants.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[2] is the length of a two-space string, 2, which is
            // Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean intsEqual(int first, int second) {
        return first == second;
    }

    private static boolean isNonZero(int value) {
        return value != 0;
    }

    /**
     * Must run before initStringConstants, which sizes and indexes its array from these values.
     * Slots 1 to 3 are the lengths of one-, two- and three-space strings, giving 1, 2 and 3.
     */
    private static void initIntConstants() {
        intConstants = new int[7];
        intConstants[0] = (139 + 115 - 157 + 70 ^ 121 + 160 - 256 + 173) & (216 + 126 - 235 + 110 ^ 96 + 35 - -53 + 0 ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 113 + 103 - 142 + 81 ^ 85 + 27 - 6 + 74;
        intConstants[5] = (0x9C ^ 0xAB) ^ (0x0 ^ 0x33);
        intConstants[6] = (0x4F ^ 0x3D) ^ (0x2C ^ 0x56);
    }

    private static boolean isLessThan(int first, int second) {
        return first < second;
    }

    BPSOldTabs$8(Plugin plugin, PacketType[] packetTypes, ProtocolManager manager) {
        super(plugin, packetTypes);
        this.protocolManager = manager;
    }

    /**
     * Fills four slots: the first two through the XOR decoder, the last two through DES.
     */
    private static void initStringConstants() {
        stringConstants = new String[intConstants[5]];
        stringConstants[intConstants[0]] = decodeXorString("", "");
        stringConstants[intConstants[1]] = decodeXorString("", "");
        stringConstants[intConstants[2]] = decryptDes("", "");
        stringConstants[intConstants[3]] = decryptDes("", "");
    }

    private static boolean isSameObject(Object first, Object second) {
        return first == second;
    }

    public void onPacketReceiving(PacketEvent event) {
        // The checks short-circuit left to right: the packet is a client tab complete, the player
        // lacks the permission in slot 0, the typed text starts with slot 1, splitting it by the
        // regex in slot 2 yields exactly one piece (so no separator matched), and the config
        // boolean under slot 3 is true.
        if (isSameObject(event.getPacketType(), PacketType.Play.Client.TAB_COMPLETE) && isZero(event.getPlayer().hasPermission(stringConstants[intConstants[0]]) ? 1 : 0) && isNonZero(((String) event.getPacket().getStrings().read(intConstants[0])).startsWith(stringConstants[intConstants[1]]) ? 1 : 0) && intsEqual(((String) event.getPacket().getStrings().read(intConstants[0])).split(stringConstants[intConstants[2]]).length, intConstants[1]) && isNonZero(this.plugin.getConfig().getBoolean(stringConstants[intConstants[3]]) ? 1 : 0)) {
            // Cancel the request and answer it with our own suggestion list
            event.setCancelled(intConstants[1] != 0);
            List<String> entries = new ArrayList<String>();
            List<String> commandNames = new ArrayList<String>();
            // Sized for both lists: entries fill the front in order, then commandNames follow
            // starting at offset entries.size().
            String[] names = new String[entries.size() + commandNames.size()];
            int i = intConstants[0];
            while (isLessThan(i, entries.size())) {
                names[i] = entries.get(i);
                ++i;
            }
            int j = intConstants[0];
            while (isLessThan(j, commandNames.size())) {
                // Each command name gets the character intConstants[4] prepended before it goes
                // into the reply.
                names[j + entries.size()] = String.valueOf(new StringBuilder().append((char) intConstants[4]).append(commandNames.get(j)));
                ++j;
            }
            PacketContainer packet = this.protocolManager.createPacket(PacketType.Play.Server.TAB_COMPLETE);
            // The suggestions go into the packet's first string-array field.
            packet.getStringArrays().write(intConstants[0], names);
            // The request is already cancelled, so if sending fails the player receives no
            // suggestions at all.
            try {
                this.protocolManager.sendServerPacket(event.getPlayer(), packet);
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    private static boolean isZero(int value) {
        return value == 0;
    }
}
