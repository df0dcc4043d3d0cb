/*
 * Filters client tab-complete packets with ProtocolLib. A player without a given permission,
 * typing text that has a given prefix and splits into one piece while a config flag is on, has the
 * request cancelled and gets a server tab-complete packet built here. Four lookup strings are
 * decoded once at class load into a static table. Three helpers do the decoding: desDecode,
 * cipherDecode and xorDecode. All of them, like the handler, read constants from the static
 * numbers table.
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

final class BPSOldTabs$14
extends PacketAdapter {
    /**
     * Used to build and send the reply packet back to the player whose request was cancelled.
     */
    final ProtocolManager protocolManager;
    private static String[] strings;
    private static int[] numbers;

    static {
        // This order is required, because loadStrings sizes and indexes its array from numbers,
        // and every decoder reads numbers[0], numbers[2] or numbers[6].
        BPSOldTabs$14.loadNumbers();
        BPSOldTabs$14.loadStrings();
    }

    BPSOldTabs$14(Plugin plugin, PacketType[] packetTypeArray, ProtocolManager protocolManager) {
        super(plugin, packetTypeArray);
        this.protocolManager = protocolManager;
    }

    /**
     * Passing needs the client TAB_COMPLETE type, no permission strings[0], text starting with
     * strings[1], a split on the regex strings[2] giving exactly one piece, and config flag
     * strings[3] set to true.
     */
    public void onPacketReceiving(PacketEvent packetEvent) {
        // Answers tab completions of players without the permission with an empty list
        if (BPSOldTabs$14.isSame(packetEvent.getPacketType(), PacketType.Play.Client.TAB_COMPLETE) && BPSOldTabs$14.isZero(packetEvent.getPlayer().hasPermission(strings[0]) ? 1 : 0) && BPSOldTabs$14.isNonZero(((String)packetEvent.getPacket().getStrings().read(0)).startsWith(strings[1]) ? 1 : 0) && BPSOldTabs$14.isEqual(((String)packetEvent.getPacket().getStrings().read(0)).split(strings[2]).length, numbers[1]) && BPSOldTabs$14.isNonZero(plugin.getConfig().getBoolean(strings[3]) ? 1 : 0)) {
            // numbers[1] is 1, so the request is always cancelled before the server sees it, and
            // the reply below replaces the normal answer.
            packetEvent.setCancelled(numbers[1] != 0);
            List<?> plainEntries = new ArrayList<>();
            List<?> slashEntries = new ArrayList<>();
            // The array is sized for plain entries followed by slash entries; both lists are
            // created empty, so its length is 0.
            String[] stringArray = new String[plainEntries.size() + slashEntries.size()];
            int n = numbers[0];
            while (BPSOldTabs$14.isLess(n, plainEntries.size())) {
                stringArray[n] = (String)plainEntries.get(n);
                ++n;
            }
            n = numbers[0];
            while (BPSOldTabs$14.isLess(n, slashEntries.size())) {
                // numbers[4] works out as 167 ^ 136 = 47, the '/' prefix, and each slash entry is
                // placed after all plain ones.
                stringArray[n + plainEntries.size()] = String.valueOf(new StringBuilder().append((char)numbers[4]).append((String)slashEntries.get(n)));
                ++n;
            }
            PacketContainer packetContainer = this.protocolManager.createPacket(PacketType.Play.Server.TAB_COMPLETE);
            // numbers[0] is (193 ^ 131) & ~66 = 66 & ~66 = 0, so this writes the first
            // string-array field.
            packetContainer.getStringArrays().write(numbers[0], stringArray);
            try {
                this.protocolManager.sendServerPacket(packetEvent.getPlayer(), packetContainer);
            }
            catch (InvocationTargetException invocationTargetException) {
                // Because the request is already cancelled, a failed send leaves the player with
                // no completion.
                invocationTargetException.printStackTrace();
                return;
            }
        }
    }

    private static void loadStrings() {
        // numbers[5] is 0x79 ^ 0x7D = 4, giving slots 0 to 3: two filled by desDecode and one each
        // by cipherDecode and xorDecode.
        strings = new String[BPSOldTabs$14.numbers[5]];
        BPSOldTabs$14.strings[BPSOldTabs$14.numbers[0]] = BPSOldTabs$14.desDecode("", "");
        BPSOldTabs$14.strings[BPSOldTabs$14.numbers[1]] = BPSOldTabs$14.cipherDecode("", "");
        BPSOldTabs$14.strings[BPSOldTabs$14.numbers[2]] = BPSOldTabs$14.desDecode("", "");
        BPSOldTabs$14.strings[BPSOldTabs$14.numbers[3]] = BPSOldTabs$14.xorDecode("", "");
    }

    private static boolean isLess(int n, int n2) {
        return n < n2;
    }

    // Base64-decodes the input and decrypts it with DES, keyed by a digest of the key
    private static String desDecode(String string, String string2) {
        try {
            // Arrays.copyOf fits the digest to numbers[6] = 136 ^ 128 = 8 bytes, the key length
            // DES needs.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), BPSOldTabs$14.numbers[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // numbers[2] is 2, which is Cipher.DECRYPT_MODE.
            cipher.init(BPSOldTabs$14.numbers[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // Failures are printed and return null, so the slot is left null instead of the class
            // failing to load.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * The derived values are [0] = 0, [4] = 47, [5] = 4 (the string table size) and [6] = 8 (the
     * DES key length).
     */
    private static void loadNumbers() {
        numbers = new int[7];
        BPSOldTabs$14.numbers[0] = (78 + 127 - 27 + 15 ^ 16 + 54 - 67 + 128) & (0xd ^ 0x51 ^ (0x36 ^ 0x28) ^ -" ".length());
        BPSOldTabs$14.numbers[1] = 1;
        BPSOldTabs$14.numbers[2] = 2;
        BPSOldTabs$14.numbers[3] = 3;
        BPSOldTabs$14.numbers[4] = 150 + 119 - 258 + 156 ^ 128 + 112 - 146 + 42;
        BPSOldTabs$14.numbers[5] = 0x43 ^ 0x3a ^ (0xf8 ^ 0x85);
        BPSOldTabs$14.numbers[6] = 79 + 32 - -25 + 0 ^ 83 + 47 - 63 + 61;
    }

    // Base64-decodes the input and decrypts it, keyed by a digest of the key
    private static String cipherDecode(String string, String string2) {
        try {
            // Unlike desDecode, the whole digest is used as the key with no trimming, so the
            // digest length has to match a key size the cipher accepts.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // This uses the same decrypt mode constant as desDecode.
            cipher.init(BPSOldTabs$14.numbers[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // Like desDecode, any exception from lookup, init or doFinal is printed and yields
            // null.
            exception.printStackTrace();
            return null;
        }
    }

    private static boolean isEqual(int n, int n2) {
        return n == n2;
    }

    private static boolean isZero(int n) {
        return n == 0;
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    // Base64-decodes the input and XORs it with the key
    private static String xorDecode(String string, String string2) {
        // Decoding happens on the UTF-8 text, so each char, not each byte, is XORed.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] cArray = string2.toCharArray();
        int n = BPSOldTabs$14.numbers[0];
        char[] cArray2 = string.toCharArray();
        int n2 = cArray2.length;
        int n3 = BPSOldTabs$14.numbers[0];
        while (BPSOldTabs$14.isLess(n3, n2)) {
            char c = cArray2[n3];
            // The key index n wraps with modulo: with a 3-char key, input char 4 uses key char 1.
            stringBuilder.append((char)(c ^ cArray[n % cArray.length]));
            ++n;
            ++n3;
        }
        return String.valueOf(stringBuilder);
    }

    private static boolean isSame(Object object, Object object2) {
        return object == object2;
    }
}
