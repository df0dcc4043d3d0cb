/*
 * Intercepts tab-complete requests from clients and, when every gate in onPacketReceiving passes,
 * cancels the request and sends the player a server tab-complete packet built here instead. The
 * permission, command prefix, split pattern and config key it checks sit in stringConstants, which
 * the static initializer fills once through three string decoders. intConstants supplies the
 * indices, loop starts, cipher mode and key length, so it must be filled before any decoder runs.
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

/**
 * Registered through PacketAdapter for the packet types passed to the constructor; only client
 * TAB_COMPLETE packets are acted on, and every other packet passes through unchanged.
 */
final class BPSOldTabs$1 extends PacketAdapter {
    /**
     * Used both to build the reply packet and to send it back to the same player who asked.
     */
    final ProtocolManager protocolManager;
    private static int[] intConstants;
    /**
     * Slot order matters: onPacketReceiving reads slot intConstants[0] as the permission, [1] as
     * the prefix, [2] as the split pattern and [3] as the config key; a slot is null when its
     * decoding failed.
     */
    private static String[] stringConstants;

    private static boolean isZero(int n) {
        return n == 0;
    }

    private static String xorDecode(String encoded, String key) {
        // The Base64 input is turned back into a UTF-8 string first, so the XOR pass below works
        // on chars, not raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder decrypted = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyPosition = BPSOldTabs$1.intConstants[0];
        final char[] charArray;
        final int length = (charArray = encoded.toCharArray()).length;
        int i = BPSOldTabs$1.intConstants[0];
        while (isLessThan(i, length)) {
            final char c = charArray[i];
            // The key repeats cyclically: with a 3-char key, the fourth input char is XORed with
            // key char 0 again; a non-empty key is required whenever the input is non-empty, since
            // the modulo divides by the key length.
            decrypted.append((char) (c ^ keyChars[keyPosition % keyChars.length]));
            keyPosition++;
            i++;
        }
        return String.valueOf(decrypted);
    }

    private static boolean isSame(final Object o, final Object o2) {
        return o == o2;
    }

    private static String decryptDefault(final String input, final String key) {
        try {
            final SecretKeySpec secret = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // intConstants[2] is 2, the value Cipher defines as DECRYPT_MODE.
            cipher.init(BPSOldTabs$1.intConstants[2], secret);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm, bad padding or bad Base64, is printed,
            // and null is stored in stringConstants.
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isLessThan(final int n, final int n2) {
        return n < n2;
    }

    private static String decryptDes(final String input, final String key) {
        try {
            // The digest is cut to intConstants[6] bytes with Arrays.copyOf before it becomes the
            // DES key.
            final SecretKeySpec secret = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), BPSOldTabs$1.intConstants[6]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(BPSOldTabs$1.intConstants[2], secret);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isEqual(final int n, final int n2) {
        return n == n2;
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    public void onPacketReceiving(final PacketEvent event) {
        // All five tests must pass, in order: the packet is a client TAB_COMPLETE, the player
        // lacks the stored permission, the typed text starts with the stored prefix, splitting it
        // by the stored pattern yields exactly one piece (no separator inside), and the stored
        // config flag is true. The text is read from the packet's first string field twice.
        if (isSame(event.getPacketType(), PacketType.Play.Client.TAB_COMPLETE) && isZero(event.getPlayer().hasPermission(BPSOldTabs$1.stringConstants[BPSOldTabs$1.intConstants[0]]) ? 1 : 0) && isNonZero(((String) event.getPacket().getStrings().read(BPSOldTabs$1.intConstants[0])).startsWith(BPSOldTabs$1.stringConstants[BPSOldTabs$1.intConstants[1]]) ? 1 : 0) && isEqual(((String) event.getPacket().getStrings().read(BPSOldTabs$1.intConstants[0])).split(BPSOldTabs$1.stringConstants[BPSOldTabs$1.intConstants[2]]).length, BPSOldTabs$1.intConstants[1]) && isNonZero(plugin.getConfig().getBoolean(BPSOldTabs$1.stringConstants[BPSOldTabs$1.intConstants[3]]) ? 1 : 0)) {
            // intConstants[1] is 1, so this always cancels the request and the server's own
            // completion never runs.
            event.setCancelled(BPSOldTabs$1.intConstants[1] != 0);
            final List<String> tabList = new ArrayList<String>();
            final List<String> tabListHidden = new ArrayList<String>();
            // Visible entries fill the front and hidden ones follow: with 2 visible and 1 hidden,
            // the array has 3 slots and the hidden entry lands at index 2.
            final String[] tabCompleteString = new String[tabList.size() + tabListHidden.size()];
            int i = BPSOldTabs$1.intConstants[0];
            while (isLessThan(i, tabList.size())) {
                tabCompleteString[i] = tabList.get(i);
                ++i;
            }
            int i2 = BPSOldTabs$1.intConstants[0];
            while (isLessThan(i2, tabListHidden.size())) {
                // hidden entries get a leading '/'
                tabCompleteString[i2 + tabList.size()] = String.valueOf(new StringBuilder().append((char) BPSOldTabs$1.intConstants[4]).append(tabListHidden.get(i2)));
                ++i2;
            }
            // The suggestions go into the first string-array field of a fresh server TAB_COMPLETE
            // packet.
            final PacketContainer tabPacket = BPSOldTabs$1.this.protocolManager.createPacket(PacketType.Play.Server.TAB_COMPLETE);
            tabPacket.getStringArrays().write(BPSOldTabs$1.intConstants[0], tabCompleteString);
            try {
                BPSOldTabs$1.this.protocolManager.sendServerPacket(event.getPlayer(), tabPacket);
            } catch (InvocationTargetException e) {
                // The request stays cancelled even when sending fails, so the player then gets no
                // suggestions at all.
                e.printStackTrace();
            }
        }
    }

    /**
     * Each slot uses its own decoder, and the array is sized by intConstants[5], which must exceed
     * every index written here.
     */
    private static void initStringConstants() {
        (BPSOldTabs$1.stringConstants = new String[BPSOldTabs$1.intConstants[5]])[BPSOldTabs$1.intConstants[0]] = decryptDes("", "");
        BPSOldTabs$1.stringConstants[BPSOldTabs$1.intConstants[1]] = decryptDes("", "");
        BPSOldTabs$1.stringConstants[BPSOldTabs$1.intConstants[2]] = xorDecode("", "");
        BPSOldTabs$1.stringConstants[BPSOldTabs$1.intConstants[3]] = decryptDefault("", "");
    }

    BPSOldTabs$1(final Plugin plugin, final PacketType[] packetTypes, final ProtocolManager protocolManager) {
        // PacketAdapter keeps the plugin, which onPacketReceiving later reads as the inherited
        // plugin field for its config.
        super(plugin, packetTypes);
        this.protocolManager = protocolManager;
    }

    private static void initIntConstants() {
        (intConstants = new int[7])[0] = (45 + 152 - 80 + 62 ^ 56 + 0 - 23 + 130) & (0x7a ^ 0x46 ^ (0x18 ^ 0x34) ^ -" ".length());
        BPSOldTabs$1.intConstants[1] = " ".length();
        BPSOldTabs$1.intConstants[2] = "  ".length();
        BPSOldTabs$1.intConstants[3] = "   ".length();
        BPSOldTabs$1.intConstants[4] = 0x19 ^ 0x36;
        BPSOldTabs$1.intConstants[5] = 0x93 ^ 0x97;
        BPSOldTabs$1.intConstants[6] = 0x2f ^ 0x27;
    }

    static {
        // Ints come first because initStringConstants and all three decoders index intConstants.
        initIntConstants();
        initStringConstants();
    }
}
