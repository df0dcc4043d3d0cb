/*
 * Catches incoming tab-completion packets through ProtocolLib and may cancel one, sending back a
 * server tab-complete packet built from two local lists instead. It does so only when the player
 * lacks a permission, the request text passes a prefix check and a split check, and a config flag
 * is on. The static block fills the int table before the string table, and every later lookup goes
 * through both, so that order must hold. The protocol manager given to the constructor is kept to
 * create and send the reply.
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

final class BPSOldTabs$18 extends PacketAdapter {
   /**
    * Set once in the constructor and used only to create and send the reply packet.
    */
   final ProtocolManager protocolManager;
   private static int[] constants;
   private static String[] strings;
   private static void initConstants(){
   // Slot 0 is 0 (0x0e & ~0x0e) and slots 1 to 3 hold 1 to 3. Slot 2 also serves as the cipher
   // mode, since 2 is Cipher.DECRYPT_MODE.
   constants = new int[7];
   constants[0] = (0x42 ^ 0x4c) & ~(0x33 ^ 0x3d);
   constants[1] = " ".length();
   constants[2] = "  ".length();
   constants[3] = "   ".length();
   // Slot 4 is 47 (0x51 ^ 0x7e). It is cast to a char and put in front of every command name in
   // the reply.
   constants[4] = 0x51 ^ 0x7e;
   // Slot 5 is 4 (132 ^ 128) and sets the size of strings. Slot 6 is 8 (0x63 ^ 0x6b), the DES key
   // length.
   constants[5] = 131 + 14 - 80 + 67 ^ 122 + 76 - 83 + 13;
   constants[6] = 0x76 ^ 0x15 ^ (0x33 ^ 0x58);
   
   }
   private static void initStrings(){
   // Slots are filled in the order onPacketReceiving reads them: permission node, prefix, split
   // pattern, config key.
   strings = new String[constants[5]];
   strings[constants[0]] = decryptDes("", "");
   strings[constants[1]] = xorDecode("", "");
   strings[constants[2]] = xorDecode("", "");
   strings[constants[3]] = decryptAes("", "");
   
   }
   static{
   initConstants();
   initStrings();
   
   }
   /**
    * Base64-decodes the input, then XORs each char with the key char at the running index modulo
    * key length. With a 3-char key, the fifth char (index 4) uses key char 1.
    */
   private static String xorDecode(String str, String key) {
     str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
   
     StringBuilder sb = new StringBuilder();
     char[] keyChars = key.toCharArray();
     int keyIdx = constants[0];
   for (char each : str.toCharArray()) {
         sb.append((char) (each ^ keyChars[keyIdx++ % keyChars.length]));
   }
     return String.valueOf(sb);
   }
   private static String decryptAes(String text, String key) {
   try {
     MessageDigest sha = MessageDigest.getInstance("");
     // The raw digest of the key bytes becomes the key. On any exception the stack trace is
     // printed and null is returned, and that null is what lands in strings.
     SecretKeySpec secretKeySpec = new SecretKeySpec(sha.digest(key.getBytes(StandardCharsets.UTF_8)), "");
     Cipher cipher = Cipher.getInstance("");
     cipher.init(constants[2], secretKeySpec);
     return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
   } catch (Exception e) {
   e.printStackTrace();
   return null;
   
   }
   }
     private static String decryptDes(String text, String key) {
   try {
     MessageDigest sha = MessageDigest.getInstance("");
     // Arrays.copyOf cuts the digest to 8 bytes, or pads it with zeros if it is shorter, since DES
     // takes an 8-byte key.
     byte[] keyBytes = Arrays.copyOf(sha.digest(key.getBytes(StandardCharsets.UTF_8)), constants[6]);
     SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "DES");
     Cipher cipher = Cipher.getInstance("DES");
     cipher.init(constants[2], secretKeySpec);
     return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
     } catch (Exception e) {
   e.printStackTrace();
   return null;
   
   }
   }
     private static boolean isSame(Object obj, Object obj2) {
     // Compares references, not equals, so it matches only the same packet type object.
     return obj == obj2;
   }
     private static boolean isZero(int i) {
     return i == 0;
   }
     private static boolean isNonZero(int i) {
     return i != 0;
   }
     private static boolean isEqual(int b, int d) {
     return b == d;
   }
     private static boolean isLessThan(int arg1, int arg2) {
     return arg1 < arg2;
   }
   BPSOldTabs$18(Plugin plugin,
     PacketType[] packetTypes, ProtocolManager manager) {
   super(plugin, packetTypes);
   this.protocolManager = manager;

   }

// Cancels the client's tab request and answers with its own completion list
public void onPacketReceiving(PacketEvent event) {
// All five tests must pass: the packet type is a client tab request, the player lacks the
// permission, the text starts with the prefix, splitting it yields exactly one piece, and the
// config flag is true.
if (
 (isSame(event.getPacketType(), PacketType.Play.Client.TAB_COMPLETE)) && (isZero((event.getPlayer().hasPermission(strings[constants[0]]) ? 1 : 0))) && (isNonZero(((String)event.getPacket().getStrings().read(constants[0])).startsWith(strings[constants[1]]) ? 1 : 0)) && (isEqual(((String)event.getPacket().getStrings().read(constants[0])).split(strings[constants[2]]).length, constants[1])) && (isNonZero(plugin.getConfig().getBoolean(strings[constants[3]]) ? 1 : 0))) {
 // constants[1] is 1, so this is true and the server never handles the client's own request.
 event.setCancelled(constants[1] != 0);
 List<?> entries = 
 new ArrayList<String>();
 List<?> commandNames = 
 new ArrayList<String>();

 // Entries fill the front and names follow. With 2 entries and 3 names the array has length 5, and
 // the names sit at indices 2 to 4.
 String[] tab = new String[entries.size() + commandNames.size()];
 for (int i = constants[0]; isLessThan(i, entries.size()); i++) {
   tab[i] = 
 ((String)entries.get(i));
 }
 for (int i = constants[0]; isLessThan(i, commandNames.size()); i++) {
   tab[i + entries.size()] = 
 String.valueOf(new StringBuilder().append((char)constants[4]).append((String)commandNames.get(i)));
 }

 PacketContainer response = 
 this.protocolManager.createPacket(PacketType.Play.Server.TAB_COMPLETE);
 response.getStringArrays().write(constants[0], tab);
 try {
   // If sending fails, the trace is printed and the player gets no completions, because their
   // request is already cancelled.
   this.protocolManager.sendServerPacket(event.getPlayer(), response);
 } catch (InvocationTargetException e) {
   e.printStackTrace();
 }
 }
 }
 }
