/*
 * Intercepts incoming tab-complete packets through ProtocolLib. When a player lacks a permission
 * and the typed text passes a prefix check, a single-piece check and a config switch, it cancels
 * the request and sends back a server tab-complete packet built here. The permission, prefix,
 * separator and config key sit in the static strings table, which the decode helpers fill once at
 * class load from the shared numbers table.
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

final class BPSOldTabs$13
extends PacketAdapter {
    /**
     * Used to create the replacement tab-complete packet and send it to the same player.
     */
    final ProtocolManager protocolManager;
    private static String[] strings;
    private static int[] numbers;

    static {
        // loadNumbers must run first, because loadStrings sizes its array from numbers[5] and
        // indexes it with numbers[0..3], and the decoders read numbers[0], numbers[2] and
        // numbers[6].
        BPSOldTabs$13.loadNumbers();
        BPSOldTabs$13.loadStrings();
    }

    BPSOldTabs$13(Plugin plugin, PacketType[] packetTypeArray, ProtocolManager protocolManager) {
        super(plugin, packetTypeArray);
        this.protocolManager = protocolManager;
    }

    /**
     * All five checks must pass: the packet is the client TAB_COMPLETE, the player lacks
     * permission strings[0], the packet's first string starts with strings[1], splitting it on the
     * regex strings[2] yields exactly numbers[1] (1) piece, and the config boolean at strings[3]
     * is true.
     */
    public void onPacketReceiving(PacketEvent packetEvent) {
        // Answers tab completions of players without the permission with an empty list
        if (BPSOldTabs$13.isSame(packetEvent.getPacketType(), PacketType.Play.Client.TAB_COMPLETE) && BPSOldTabs$13.isZero(packetEvent.getPlayer().hasPermission(strings[0]) ? 1 : 0) && BPSOldTabs$13.isNonZero(((String)packetEvent.getPacket().getStrings().read(0)).startsWith(strings[1]) ? 1 : 0) && BPSOldTabs$13.isEqual(((String)packetEvent.getPacket().getStrings().read(0)).split(strings[2]).length, numbers[1]) && BPSOldTabs$13.isNonZero(plugin.getConfig().getBoolean(strings[3]) ? 1 : 0)) {
            // numbers[1] is 1, so the request is always cancelled and the server never handles it;
            // the player sees only the reply sent below.
            packetEvent.setCancelled(numbers[1] != 0);
            List<?> plainEntries = new ArrayList<>();
            List<?> slashEntries = new ArrayList<>();
            // The reply lists plain entries first and slash entries after them; both lists start
            // empty here, so the array has length 0 and neither loop runs.
            String[] stringArray = new String[plainEntries.size() + slashEntries.size()];
            int n = numbers[0];
            while (BPSOldTabs$13.isLess(n, plainEntries.size())) {
                stringArray[n] = (String)plainEntries.get(n);
                ++n;
            }
            n = numbers[0];
            while (BPSOldTabs$13.isLess(n, slashEntries.size())) {
                // numbers[4] is 0x82 ^ 0xad = 47, the '/' character, and the index is shifted past
                // the plain entries.
                stringArray[n + plainEntries.size()] = String.valueOf(new StringBuilder().append((char)numbers[4]).append((String)slashEntries.get(n)));
                ++n;
            }
            PacketContainer packetContainer = this.protocolManager.createPacket(PacketType.Play.Server.TAB_COMPLETE);
            // numbers[0] is 3 & (3 ^ -1) = 3 & ~3 = 0, so the array goes into the packet's first
            // string-array field.
            packetContainer.getStringArrays().write(numbers[0], stringArray);
            try {
                this.protocolManager.sendServerPacket(packetEvent.getPlayer(), packetContainer);
            }
            catch (InvocationTargetException invocationTargetException) {
                // The request was already cancelled, so if sending fails the player gets no
                // completion at all.
                invocationTargetException.printStackTrace();
                return;
            }
        }
    }

    /**
     * The derived values are [0] = 0, [4] = 47, [5] = 148 ^ 144 = 4 (the string table size) and
     * [6] = 8 (the DES key length in bytes).
     */
    private static void loadNumbers() {
        numbers = new int[7];
        BPSOldTabs$13.numbers[0] = "   ".length() & ("   ".length() ^ -" ".length());
        BPSOldTabs$13.numbers[1] = 1;
        BPSOldTabs$13.numbers[2] = 2;
        BPSOldTabs$13.numbers[3] = 3;
        BPSOldTabs$13.numbers[4] = 0x82 ^ 0xad;
        BPSOldTabs$13.numbers[5] = 5 + 14 - -37 + 92 ^ 116 + 44 - 24 + 8;
        BPSOldTabs$13.numbers[6] = 77 ^ 69;
    }

    private static boolean isSame(Object object, Object object2) {
        return object == object2;
    }

    private static boolean isLess(int n, int n2) {
        return n < n2;
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    private static boolean isZero(int n) {
        return n == 0;
    }

    private static void loadStrings() {
        // There are four slots, indices 0 to 3, and desDecode leaves null in its slot when
        // decoding fails.
        strings = new String[BPSOldTabs$13.numbers[5]];
        BPSOldTabs$13.strings[BPSOldTabs$13.numbers[0]] = BPSOldTabs$13.xorDecode("", "");
        BPSOldTabs$13.strings[BPSOldTabs$13.numbers[1]] = BPSOldTabs$13.xorDecode("", "");
        BPSOldTabs$13.strings[BPSOldTabs$13.numbers[2]] = BPSOldTabs$13.desDecode("", "");
        BPSOldTabs$13.strings[BPSOldTabs$13.numbers[3]] = BPSOldTabs$13.desDecode("", "");
    }

    private static boolean isEqual(int n, int n2) {
        return n == n2;
    }

    // Base64-decodes the input and XORs it with the key
    private static String xorDecode(String string, String string2) {
        // The Base64 bytes are read back as UTF-8 text, so the XOR works on chars, not bytes.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] cArray = string2.toCharArray();
        int n = BPSOldTabs$13.numbers[0];
        char[] cArray2 = string.toCharArray();
        int n2 = cArray2.length;
        int n3 = BPSOldTabs$13.numbers[0];
        while (BPSOldTabs$13.isLess(n3, n2)) {
            char c = cArray2[n3];
            // n and n3 advance together, so the key repeats: with a 3-char key, input char 3 uses
            // key char 0 again.
            stringBuilder.append((char)(c ^ cArray[n % cArray.length]));
            ++n;
            ++n3;
        }
        return String.valueOf(stringBuilder);
    }

    // Base64-decodes the input and decrypts it with DES, keyed by a digest of the key
    private static String desDecode(String string, String string2) {
        try {
            // Arrays.copyOf trims or zero-pads the digest to numbers[6] = 8 bytes, the key length
            // DES requires.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), BPSOldTabs$13.numbers[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // numbers[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(BPSOldTabs$13.numbers[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // Any failure, from the digest lookup to padding, is printed and turned into null, so
            // nothing is thrown out of the static initializer.
            exception.printStackTrace();
            return null;
        }
    }
}
