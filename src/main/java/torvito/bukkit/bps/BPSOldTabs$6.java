/*
 * Listens for client tab-completion packets and, for players who pass a permission, prefix, split
 * and config check, cancels the request and answers with a server completion packet. Static setup
 * computes constants, then decrypts the four strings the handler looks up by index. The handler
 * uses the protocol manager to build and send the reply to the same player.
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
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.plugin.Plugin;

final class BPSOldTabs$6 extends PacketAdapter
{
    /**
     * Set once in the constructor and shared by every packet this listener handles; it creates and
     * sends the reply.
     */
    final ProtocolManager protocolManager;
    // Decrypted string table, filled once in the static initializer
    private static String[] strings;
    // Small integers used as indices and values throughout the class
    private static int[] constants;
    
    static {
        // Order matters: initStrings sizes its table with constants[5] and indexes it with
        // constants[0..3].
        initConstants();
        initStrings();
    }
    
    BPSOldTabs$6(final Plugin plugin, final PacketType[] array, final ProtocolManager protocolManager) {
        super(plugin, array);
        this.protocolManager = protocolManager;
    }
    
    // Decodes Base64 and XORs each character with the repeating key
    private static String xorDecrypt(final String s, final String s2) {
        final String s3 = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = BPSOldTabs$6.constants[0];
        final char[] charArray2;
        final int length = (charArray2 = s3.toCharArray()).length;
        for (int i = BPSOldTabs$6.constants[0]; isLess(i, length); ++i) {
            // Each decoded char is XORed with the key char at n modulo the key length, so the key
            // wraps around. A 2-char key gives key[0], key[1], key[0] and so on.
            sb.append((char)(charArray2[i] ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }
    
    private static boolean isLess(final int n, final int n2) {
        return n < n2;
    }
    
    private static boolean isNonZero(final int n) {
        return n != 0;
    }
    
    // Cancels matching tab completions and answers them with the collected completion list
    @Override
    public void onPacketReceiving(final PacketEvent packetEvent) {
        // The config lookup comes last, so it is read only for a tab-complete whose text starts
        // with strings[1] and, split by strings[2], forms exactly one part, sent by a player
        // without permission strings[0].
        if (isSame(packetEvent.getPacketType(), PacketType.Play.Client.TAB_COMPLETE) && isZero(packetEvent.getPlayer().hasPermission(BPSOldTabs$6.strings[BPSOldTabs$6.constants[0]]) ? 1 : 0) && isNonZero(packetEvent.getPacket().getStrings().read(BPSOldTabs$6.constants[0]).startsWith(BPSOldTabs$6.strings[BPSOldTabs$6.constants[1]]) ? 1 : 0) && isEqual(packetEvent.getPacket().getStrings().read(BPSOldTabs$6.constants[0]).split(BPSOldTabs$6.strings[BPSOldTabs$6.constants[2]]).length, BPSOldTabs$6.constants[1]) && isNonZero(this.plugin.getConfig().getBoolean(BPSOldTabs$6.strings[BPSOldTabs$6.constants[3]]) ? 1 : 0)) {
            // constants[1] is 1, so the cancel flag is always true.
            packetEvent.setCancelled(BPSOldTabs$6.constants[1] != 0);
            final List<String> list = new ArrayList<String>();
            final List<String> list2 = new ArrayList<String>();
            // Both lists are created empty just above, so this array has length 0 and the reply
            // carries no suggestions.
            final String[] array = new String[list.size() + list2.size()];
            for (int i = BPSOldTabs$6.constants[0]; isLess(i, list.size()); ++i) {
                array[i] = list.get(i);
            }
            for (int j = BPSOldTabs$6.constants[0]; isLess(j, list2.size()); ++j) {
                // constants[4] is 0x23 ^ 0xc = 0x2f, the '/' char, placed before each entry of the
                // second list.
                array[j + list.size()] = String.valueOf(new StringBuilder().append((char)BPSOldTabs$6.constants[4]).append(list2.get(j)));
            }
            final PacketContainer response = this.protocolManager.createPacket(PacketType.Play.Server.TAB_COMPLETE);
            response.getStringArrays().write(0, array);
            try {
                this.protocolManager.sendServerPacket(packetEvent.getPlayer(), response);
            }
            catch (InvocationTargetException ex) {
                // Only logged; the request is already cancelled, so a failed send leaves the
                // player with no reply.
                ex.printStackTrace();
                return;
            }
        }
    }
    
    // Decrypts a Base64 payload keyed with the digest of the password
    private static String cipherDecrypt(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // constants[2] equals 2, the value of Cipher.DECRYPT_MODE.
            instance.init(BPSOldTabs$6.constants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Failures give null, which the handler would later pass to the packet and config
            // lookups.
            ex.printStackTrace();
            return null;
        }
    }
    
    private static boolean isZero(final int n) {
        return n == 0;
    }
    
    private static boolean isSame(final Object o, final Object o2) {
        return o == o2;
    }
    
    /**
     * Entry 0 is (0x4d ^ 2) & ~(0x2b ^ 0x64) = 0x4f & ~0x4f = 0. Entry 5 is 0x0b ^ 0x0f = 4.
     */
    private static void initConstants() {
        (constants = new int[6])[0] = (0x4d ^ 2) & ~(0x2b ^ 0x64);
        BPSOldTabs$6.constants[1] = " ".length();
        BPSOldTabs$6.constants[2] = "  ".length();
        BPSOldTabs$6.constants[3] = "   ".length();
        BPSOldTabs$6.constants[4] = 0x23 ^ 0xc;
        BPSOldTabs$6.constants[5] = 0x71 ^ 0x7a ^ (0x7b ^ 0x74);
    }
    
    private static boolean isEqual(final int n, final int n2) {
        return n == n2;
    }
    
    private static void initStrings() {
        (strings = new String[BPSOldTabs$6.constants[5]])[BPSOldTabs$6.constants[0]] = xorDecrypt("", "");
        BPSOldTabs$6.strings[BPSOldTabs$6.constants[1]] = cipherDecrypt("", "");
        BPSOldTabs$6.strings[BPSOldTabs$6.constants[2]] = xorDecrypt("", "");
        BPSOldTabs$6.strings[BPSOldTabs$6.constants[3]] = xorDecrypt("", "");
    }
}
