/*
 * Answers tab-completion requests on its own terms. A received client tab-complete packet is
 * tested against a permission, a text prefix, a split pattern and a config flag, and when all four
 * pass it is cancelled and replaced by a server tab-complete packet built here. The static block
 * fills an int table and then a string table, and every index, cipher mode and key length
 * elsewhere is read from the int table. The three decoding helpers only feed the string table, and
 * onPacketReceiving only reads it.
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
 * Listens through ProtocolLib's PacketAdapter for the packet types given to its constructor, but
 * acts only on the client tab-complete type.
 */
final class BPSOldTabs$11
extends PacketAdapter {

   BPSOldTabs$11(Plugin plugin, PacketType[] packetTypes, ProtocolManager manager) {
      super(plugin, packetTypes);
      // The same manager is used both to create the reply packet and to send it.
      this.protocolManager = manager;
   }
   /**
    * Holds 0 to 3 as indexes, 47 as the prefix character, 4 as the string-table size and 8 as the
    * DES key length; 2 also serves as the cipher mode.
    */
   private static int[] intTable;
   /**
    * Four entries read by onPacketReceiving: permission node, required prefix, split pattern and
    * config key, in that index order.
    */
   private static String[] stringTable;
   final ProtocolManager protocolManager;

   static {
      // initStrings indexes intTable and the decoders read intTable[2] and intTable[6], so
      // initInts must run first or the class fails to initialise with a NullPointerException.
      initInts();
      initStrings();
   }

   private static void initStrings() {
      BPSOldTabs$11.stringTable = new String[intTable[5]];
      // A decoder that fails stores null in its slot, and onPacketReceiving uses the slot without
      // checking.
      BPSOldTabs$11.stringTable[intTable[0]] = decodeXor("", "");
      BPSOldTabs$11.stringTable[intTable[1]] = decryptWithDigestKey("", "");
      BPSOldTabs$11.stringTable[intTable[2]] = decryptDes("", "");
      BPSOldTabs$11.stringTable[intTable[3]] = decryptDes("", "");
   }

   private static boolean intsEqual(int n, int n2) {
      return n == n2;
   }

   private static boolean isZero(int n) {
      return n == 0;
   }

   private static boolean isNonZero(int n) {
      return n != 0;
   }

   private static String decryptWithDigestKey(String encoded, String key) {
      try {
         // The key is the whole digest of the key text's UTF-8 bytes, so its length follows from
         // the digest algorithm.
         SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         // intTable[2] is 2, the value of Cipher.DECRYPT_MODE.
         cipher.init(BPSOldTabs$11.intTable[2], secretKeySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      }
      catch (Exception exception) {
         // Any failure, from an unknown algorithm to bad padding, is printed and becomes a null
         // result.
         exception.printStackTrace();
         return null;
      }
   }

   private static boolean isLessThan(int n, int n2) {
      return n < n2;
   }

   private static void initInts() {
      BPSOldTabs$11.intTable = new int[7];
      BPSOldTabs$11.intTable[0] = 0;
      BPSOldTabs$11.intTable[1] = 1;
      BPSOldTabs$11.intTable[2] = 2;
      BPSOldTabs$11.intTable[3] = 3;
      BPSOldTabs$11.intTable[4] = 47;
      BPSOldTabs$11.intTable[5] = 4;
      BPSOldTabs$11.intTable[6] = 8;
   }

   public void onPacketReceiving(PacketEvent packetEvent) {
      if (BPSOldTabs$11.isSame(packetEvent.getPacketType(), PacketType.Play.Client.TAB_COMPLETE)) {
         // Passes only if the player lacks the permission, the typed text starts with the prefix,
         // splitting it on the pattern gives exactly one piece, and the config flag is true. If
         // any test fails, the packet goes on unchanged. The text is read twice from the packet's
         // first string field.
         if (BPSOldTabs$11.isZero(packetEvent.getPlayer().hasPermission(stringTable[intTable[0]]) ? 1 : 0) && BPSOldTabs$11.isNonZero(((String)packetEvent.getPacket().getStrings().read(intTable[0])).startsWith(stringTable[intTable[1]]) ? 1 : 0) && BPSOldTabs$11.intsEqual(((String)packetEvent.getPacket().getStrings().read(intTable[0])).split(stringTable[intTable[2]]).length, intTable[1]) && BPSOldTabs$11.isNonZero(plugin.getConfig().getBoolean(stringTable[intTable[3]]) ? 1 : 0)) {
            // intTable[1] is 1, so this always cancels, and the client sees only the reply built
            // below.
            packetEvent.setCancelled(intTable[1] != 0);
            List<?> entries = new ArrayList<>();
            List<?> commandNames = new ArrayList<>();
            // Sized as the sum of both lists, with entries at the front and command names after
            // them; 2 entries and 3 names give 5 slots, with the names at 2 to 4.
            String[] completions = new String[entries.size() + commandNames.size()];
            int n = intTable[0];
            while (BPSOldTabs$11.isLessThan(n, entries.size())) {
               completions[n] = (String)entries.get(n);
               ++n;
            }
            n = intTable[0];
            while (BPSOldTabs$11.isLessThan(n, commandNames.size())) {
               // command names are sent back with a leading '/'
               completions[n + entries.size()] = String.valueOf(new StringBuilder().append((char)intTable[4]).append((String)commandNames.get(n)));
               ++n;
            }
            PacketContainer packetContainer = this.protocolManager.createPacket(PacketType.Play.Server.TAB_COMPLETE);
            // The completions go into the reply's first string-array field.
            packetContainer.getStringArrays().write(intTable[0], completions);
            try {
               this.protocolManager.sendServerPacket(packetEvent.getPlayer(), packetContainer);
            }
            catch (InvocationTargetException invocationTargetException) {
               // The failure is only printed. The request is already cancelled, so the client then
               // receives no completions.
               invocationTargetException.printStackTrace();
            }
         }
      }
   }

   /**
    * Compares by reference, not with equals.
    */
   private static boolean isSame(Object object, Object object2) {
      return object == object2;
   }

   private static String decryptDes(String encoded, String key) {
      try {
         // DES needs an 8-byte key, so the digest is cut to its first intTable[6] = 8 bytes.
         SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intTable[6]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(BPSOldTabs$11.intTable[2], secretKeySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      }
      catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   /**
    * Base64-decodes the input, then XORs each character with the key character at the same
    * position, wrapping around the key.
    */
   private static String decodeXor(String encoded, String key) {
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder stringBuilder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = intTable[0];
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int i = intTable[0];
      while (BPSOldTabs$11.isLessThan(i, length)) {
         char c = chars[i];
         // keyIndex always equals i; with a 3-character key, character 4 uses keyChars[4 % 3] =
         // keyChars[1].
         stringBuilder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
         ++i;
      }
      return String.valueOf(stringBuilder);
   }
}
