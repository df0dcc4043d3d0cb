/*
 * Filters client tab-complete packets through ProtocolLib, cancelling any completion request whose
 * first word starts with one of three prefixes so the server never answers it. Loading the class
 * fills an integer lookup table, then a table of version markers produced by three decoding
 * helpers, and fetches the owning plugin. Each of the 21 public methods tests the server's version
 * string for a different marker and, on a match, registers an anonymous adapter that checks a
 * fixed subset of the prefixes. Most of them then add a second listener built from the same
 * manager. Nothing in these methods stops a repeated call from registering its listeners again.
 */
package torvito.bukkit.bps;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;

// Each public method registers a tab-complete packet filter when the server version matches its entry
public class BPSOldTabs{
	/**
	 * Source of every small integer the class needs: the strTable length, the strTable slot each
	 * method reads, the cipher mode and the DES key length.
	 */
	private static int[] constIntList;
	/**
	 * Version markers, one per public method; each method passes its slot to String.contains on
	 * the server version, and a slot left null by a failing decoder would make that contains call
	 * throw NullPointerException.
	 */
	private static String[]                   strTable;
	/**
	 * Owner handed to every PacketAdapter created below, so ProtocolLib files all these listeners
	 * under this plugin.
	 */
	private static final BPSMain               plugin;

	static {
		// the lookup tables must exist before anything reads them
		initIntTable();
		// initStringTable takes its array length from constIntList[21] and its slot numbers from
		// constIntList[0..20], so swapping these two calls would throw NullPointerException while
		// the class loads.
		initStringTable();
		// Looked up once at class load and shared by every adapter in this class.
		plugin = BPSMain.getPlugin(BPSMain.class);
	}

	/**
	 * Java runs static initializers in textual order, so this field is set only after the static
	 * block above has filled constIntList; decryptAes reads constIntList[2] inside its try, so
	 * running it earlier would take the catch branch and leave this field null, and a null prefix
	 * makes the listeners' startsWith calls throw into their catch blocks, letting the packet
	 * through.
	 */
	private static final String commandPrefix = decryptAes("","");
	/**
	 * Tested together with commandPrefix against the first word of each completion request; which
	 * of the three a listener checks differs from method to method.
	 */
	private static final String blockedPrefix = ""; private final static String hiddenPrefix = "";

	/**
	 * Reads the marker in slot 19; on a match it registers a listener that cancels requests whose
	 * first word starts with blockedPrefix, then adds BPSOldTabs$20, constructed from the plugin,
	 * a one-element packet-type array and the manager.
	 */
	public static void UnoDoceUno(){
		if(Bukkit.getServer().getVersion().contains(strTable[constIntList[19]])){
            // Both listeners in this method are added to this one manager instance.
            ProtocolManager pM = ProtocolLibrary.getProtocolManager();
            pM.addPacketListener(
                    new PacketAdapter(
                            plugin,
                            PacketType.Play.Client.TAB_COMPLETE
                    ) {
                        @Override
                        public void onPacketReceiving(PacketEvent pE) {
                            // The adapter is subscribed only to TAB_COMPLETE, so this guard
                            // repeats that filter and keeps the body limited to this type if the
                            // subscription list ever grows.
                            if(pE.getPacketType() == PacketType.Play.Client.TAB_COMPLETE){
                                try{
                                    PacketContainer packet = pE.getPacket();
                                    // The first string field of the client packet holds the text
                                    // being completed; lowercasing makes the match ignore case as
                                    // long as the prefixes are lowercase, and a null field throws
                                    // here into the catch below.
                                    String cmd = packet.getStrings().read(0).toLowerCase();
                                    // A limit of 2 splits only at the first space, so "/Warp home
                                    // now" becomes "/warp" and "home now"; split returns at least
                                    // one element, so temp[0] is present for any input.
                                    String[] temp = cmd.split(" ",2);
                                    if(temp[0].startsWith(blockedPrefix)) {
                                        // Cancelling a received packet in ProtocolLib keeps the
                                        // server from processing it, so the client gets no
                                        // suggestions for this request.
                                        pE.setCancelled(true);
                                    }
                                }catch (Exception e){
                                    // Failures are only printed; the event stays uncancelled, so a
                                    // request that cannot be read reaches the server unchanged.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
            // Added after the adapter above and to the same manager, so both see each completion
            // request; the manager is passed into its constructor as well.
            pM.addPacketListener(new BPSOldTabs$20(plugin, new PacketType[]{PacketType.Play.Client.TAB_COMPLETE}, pM));
        }
	}
    /**
     * Reads slot 20; a single listener tests all three prefixes and no second listener is added.
     */
    public static void UnoDoceDos(){
		if(Bukkit.getServer().getVersion().contains(strTable[constIntList[20]])){
            ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();
            protocolManager.addPacketListener(
                    new PacketAdapter(
                            plugin,
                            PacketType.Play.Client.TAB_COMPLETE
                    ) {
                        @Override
                        public void onPacketReceiving(PacketEvent event) {
                            // Same guard as in the other adapters; the subscription already limits
                            // events to TAB_COMPLETE.
                            if (event.getPacketType() == PacketType.Play.Client.TAB_COMPLETE) {
                                try {
                                    PacketContainer packet = event.getPacket();
                                    String completion = packet.getStrings().read(0).toLowerCase();
                                    String[] splitCompletion = completion.split(" ", 2);
                                    // The || chain stops at the first prefix that matches, so the
                                    // order of the three tests changes only how many startsWith
                                    // calls run, not the outcome.
                                    if (splitCompletion[0].startsWith(commandPrefix) || splitCompletion[0].startsWith(blockedPrefix) || splitCompletion[0].startsWith(hiddenPrefix)) {
                                        event.setCancelled(true);
                                    }
                                } catch (Exception ex) {
                                    // A read or split failure is printed and the request is left
                                    // uncancelled.
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
            );
        }
	}public static void UnoOnce(){
		// Reads slot 15; only hiddenPrefix is tested and no second listener is registered.
		if(Bukkit.getServer().getVersion().contains(strTable[constIntList[15]])){
            ProtocolManager pM = ProtocolLibrary.getProtocolManager();
            pM.addPacketListener(
                    new PacketAdapter(
                            plugin,
                            PacketType.Play.Client.TAB_COMPLETE
                    ) {
                        @Override
                        public void onPacketReceiving(PacketEvent pE) {
                            if(pE.getPacketType() == PacketType.Play.Client.TAB_COMPLETE){
                                try{
                                    PacketContainer packet = pE.getPacket();
                                    // Lowercased before splitting, so the command word compared
                                    // below is already lowercase.
                                    String cmd = packet.getStrings().read(0).toLowerCase();
                                    String[] temp = cmd.split(" ",2);
                                    // Only the text before the first space is compared, so
                                    // arguments after the command word never trigger a cancel.
                                    if(temp[0].startsWith(hiddenPrefix)) {
                                        pE.setCancelled(true);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
        }
	}public static void UnoNueveTres(){
		// Reads slot 10; the listener tests hiddenPrefix, then commandPrefix, then blockedPrefix,
		// and BPSOldTabs$11 is added afterwards with the same manager.
		if(Bukkit.getServer().getVersion().contains(strTable[constIntList[10]])){
            ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();
            protocolManager.addPacketListener(
                    new PacketAdapter(
                            plugin,
                            PacketType.Play.Client.TAB_COMPLETE
                    ) {
                        @Override
                        public void onPacketReceiving(PacketEvent event) {
                            if (event.getPacketType() == PacketType.Play.Client.TAB_COMPLETE) {
                                try {
                                    PacketContainer packet = event.getPacket();
                                    String completion = packet.getStrings().read(0).toLowerCase();
                                    // splitCompletion[0] is the whole text when it contains no
                                    // space, for example "/spawn" stays "/spawn".
                                    String[] splitCompletion = completion.split(" ", 2);
                                    if (splitCompletion[0].startsWith(hiddenPrefix) || splitCompletion[0].startsWith(commandPrefix) || splitCompletion[0].startsWith(blockedPrefix)) {
                                        event.setCancelled(true);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
            );
            // Registered second, so it is added after the prefix adapter on the same manager.
            protocolManager.addPacketListener(new BPSOldTabs$11(plugin, new PacketType[]{PacketType.Play.Client.TAB_COMPLETE}, protocolManager));
        }
	}

	// every entry holds its own index
	private static void initIntTable(){constIntList = new int[22];

		// Index and stored value are written as the same expression, so however the arithmetic is
		// arranged each value lands in its own slot; an index outside 0..21 would throw
		// ArrayIndexOutOfBoundsException during class loading.
		constIntList[(194 + 89 - 194 + 164 ^ 82 + 50 - 103 + 146) & (0x63 ^ 0x1a ^ (0x2a ^ 1) ^ -" ".length())] = (194 + 89 - 194 + 164 ^ 82 + 50 - 103 + 146) & (0x63 ^ 0x1a ^ (0x2a ^ 1) ^ -" ".length());

		// The lengths of one, two and three spaces give 1, 2 and 3 for these three slots.
		constIntList[" ".length()] = " ".length();

		// Slot 2 holds 2, the value of Cipher.DECRYPT_MODE, which both cipher helpers pass to
		// Cipher.init.
		constIntList["  ".length()] = "  ".length();

		constIntList["   ".length()] = "   ".length();

		constIntList[0x61 ^ 0x65] = 0x61 ^0x65;

		constIntList[169 + 35 - 96 + 62 ^ 135 + 146 - 254 + 148] = 169 + 35 - 96 + 62 ^ 135 + 146 - 254 + 148;

		constIntList[61 + 22 - -23 + 85 ^ 58 + 12 - -38 + 77] = 61 + 22 - -23 + 85 ^ 58 + 12 - -38 + 77;

		constIntList[21 + 127 - 31 + 30 ^ 121 + 42 - 99 + 84] = 21 + 127 - 31 + 30 ^ 121 + 42 - 99 + 84;

		// Slot 8 holds 8, the number of digest bytes decryptDes keeps, since a DES key is eight
		// bytes long.
		constIntList[0x2E ^ 0x26] = 0x2E ^ 0x26;

		constIntList[161 + 171 - 270 + 110 ^ 66 + 145 - 108 + 62] = 161 + 171 - 270 + 110 ^ 66 + 145 - 108 + 62;

		constIntList[0x9C ^ 0x96] = 0x9C ^ 0x96;

		constIntList[0x72 ^ 0x79] = 0x72 ^ 0x79;

		constIntList[0x71 ^ 0x7D] = 0x71 ^ 0x7D;

		constIntList[0x70 ^ 0x7D] = 0x70 ^ 0x7D;

		constIntList[0xD7 ^ 0xAA ^ (0xC6 ^ 0xB5)] = 0xD7 ^ 0xAA ^ (0xC6 ^ 0xB5);

		constIntList[0xFB ^ 0x81 ^ (5 ^ 0x70)] = 0xFB ^ 0x81 ^ (5 ^ 0x70);

		constIntList[0x30 ^ 0x20] = 0x30 ^ 0x20;

		constIntList[0x89 ^ 0x98] = 0x89 ^ 0x98;

		constIntList[0x79 ^ 0x3E ^ (0x32 ^ 0x67)] = 0x79 ^ 0x3E ^ (0x32 ^ 0x67);

		constIntList[49 + 164 - 168 + 168 ^ 12 + 13 - -153 + 20] = 49 + 164 - 168 + 168 ^ 12 + 13 - -153 + 20;

		constIntList[71 + 6 - -45 + 14 ^ 20 + 48 - 40 + 128] = 71 + 6 - -45 + 14 ^ 20 + 48 - 40 + 128;

		// This last slot, 21, is the length initStringTable gives strTable, one slot per public
		// method.
		constIntList[0xB ^ 0x1E] = 0xB ^ 0x1E;

	}private static void initStringTable(){strTable = new String[constIntList[21]];

		// The 21 assignments here fill slots 0 through 20, each with the result of one decoder;
		// the cipher helpers return null on failure, while decodeXor throws, and a throw here
		// aborts loading of the whole class.
		strTable[constIntList[0]] = decryptAes("","");

		strTable[constIntList[1]] = decryptAes("","");

		// Slots 2, 7, 10, 11, 14 and 18 come from decryptDes, whose key is a truncated digest.
		strTable[constIntList[2]] = decryptDes("","");

		strTable[constIntList[3]] = decryptAes("","");

		strTable[constIntList[4]] = decryptAes("","");

		strTable[constIntList[5]] = decryptAes("","");

		strTable[constIntList[6]] = decryptAes("","");

		strTable[constIntList[7]] = decryptDes("","");

		// Slots 8, 9, 12 and 19 come from decodeXor, which needs no cipher and catches nothing.
		strTable[constIntList[8]] = decodeXor("","");

		strTable[constIntList[9]] = decodeXor("","");

		strTable[constIntList[10]] = decryptDes("","");

		strTable[constIntList[11]] = decryptDes("","");

		strTable[constIntList[12]] = decodeXor("","");

		strTable[constIntList[13]] = decryptAes("","");

		strTable[constIntList[14]] = decryptDes("","");

		strTable[constIntList[15]] = decryptAes("","");

		strTable[constIntList[16]] = decryptAes("","");

		strTable[constIntList[17]] = decryptAes("","");

		strTable[constIntList[18]] = decryptDes("","");

		strTable[constIntList[19]] = decodeXor("","");

		strTable[constIntList[20]] = decryptAes("","");

	}private static String decryptAes(String cipherText, String key) {
		// Hashes the key with MessageDigest and uses the whole digest as the secret key, so the
		// key length equals the digest length; the Base64 input is decrypted in one doFinal call
		// and read as UTF-8, and any failure, such as bad Base64, a wrong key or a padding error,
		// is printed and turned into null.
		try {
			MessageDigest sha = MessageDigest.getInstance("");
			byte[] digest = sha.digest(key.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec secretKey = new SecretKeySpec(digest, "");

			Cipher cipher = Cipher.getInstance("");
			// A new Cipher is created on each call, so no state carries over between decodes; init
			// must run before doFinal.
			cipher.init(constIntList[2], secretKey);

			// Characters outside the Base64 alphabet raise IllegalArgumentException here, which
			// the catch below turns into null.
			byte[] decodedBytes = Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8));
			byte[] decryptedBytes = cipher.doFinal(decodedBytes);

			// The plaintext bytes are read as UTF-8; invalid sequences become replacement
			// characters rather than an exception.
			return new String(decryptedBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Reads slot 7; the listener tests blockedPrefix and hiddenPrefix, then BPSOldTabs$8 is added
	 * with the same manager.
	 */
	public static void UnoNueve(){
		if(Bukkit.getServer().getVersion().contains(strTable[constIntList[7]])){
            ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();
            protocolManager.addPacketListener(
                    new PacketAdapter(
                            plugin,
                            PacketType.Play.Client.TAB_COMPLETE
                    ) {
                        @Override
                        public void onPacketReceiving(PacketEvent event) {
                            if (event.getPacketType() == PacketType.Play.Client.TAB_COMPLETE) {
                                try {
                                    PacketContainer packet = event.getPacket();
                                    String completion = packet.getStrings().read(0).toLowerCase();
                                    String[] splitCompletion = completion.split(" ", 2);
                                    // A request is cancelled when its command word starts with
                                    // either prefix; other requests pass untouched.
                                    if (splitCompletion[0].startsWith(blockedPrefix) || splitCompletion[0].startsWith(hiddenPrefix)) {
                                        event.setCancelled(true);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
            );
            // Added only inside the version check, so a server whose version lacks the slot-7
            // marker gets neither listener from this method.
            protocolManager.addPacketListener(new BPSOldTabs$8(plugin, new PacketType[]{PacketType.Play.Client.TAB_COMPLETE}, protocolManager));
        }
	}
	/**
	 * Reads slot 11; only hiddenPrefix is tested, and BPSOldTabs$12 is added afterwards.
	 */
	public static void UnoNueveCuatro(){
		if(Bukkit.getServer().getVersion().contains(strTable[constIntList[11]])){
            ProtocolManager pM = ProtocolLibrary.getProtocolManager();
            pM.addPacketListener(
                    new PacketAdapter(
                            plugin,
                            PacketType.Play.Client.TAB_COMPLETE
                    ) {
                        @Override
                        public void onPacketReceiving(PacketEvent pE) {
                            if(pE.getPacketType() == PacketType.Play.Client.TAB_COMPLETE){
                                try{
                                    PacketContainer packet = pE.getPacket();
                                    String cmd = packet.getStrings().read(0).toLowerCase();
									String[] temp = cmd.split(" ",2);
									if(temp[0].startsWith(hiddenPrefix)) {
                                        pE.setCancelled(true);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
            // Both listeners share the manager pM; this one receives it as a constructor argument.
            pM.addPacketListener(new BPSOldTabs$12(plugin, new PacketType[]{PacketType.Play.Client.TAB_COMPLETE}, pM));
        }
	}
	/**
	 * Reads strTable slot 2, which is unrelated to constIntList[2]'s use as a cipher mode; only
	 * blockedPrefix is tested and no second listener is added.
	 */
	public static void UnoOchoCuatro(){
		if(Bukkit.getServer().getVersion().contains(strTable[constIntList[2]])){
            ProtocolManager pM = ProtocolLibrary.getProtocolManager();
            pM.addPacketListener(
                    new PacketAdapter(
                            plugin,
                            PacketType.Play.Client.TAB_COMPLETE
                    ) {
                        @Override
                        public void onPacketReceiving(PacketEvent pE) {
                            if(pE.getPacketType() == PacketType.Play.Client.TAB_COMPLETE){
                                try{
                                    PacketContainer packet = pE.getPacket();
                                    String cmd = packet.getStrings().read(0).toLowerCase();
									String[] temp = cmd.split(" ",2);
									// One prefix test, so only requests whose first word starts
									// with blockedPrefix are dropped.
									if(temp[0].startsWith(blockedPrefix)) {
                                        pE.setCancelled(true);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
        }
	}
	/**
	 * Reads slot 3; a single listener tests only commandPrefix.
	 */
	public static void UnoOchoCinco(){
		if(Bukkit.getServer().getVersion().contains(strTable[constIntList[3]])){
            ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();
            protocolManager.addPacketListener(
                    new PacketAdapter(
                            plugin,
                            PacketType.Play.Client.TAB_COMPLETE
                    ) {
                        @Override
                        public void onPacketReceiving(PacketEvent event) {
                            if (event.getPacketType() == PacketType.Play.Client.TAB_COMPLETE) {
                                try {
                                    PacketContainer packet = event.getPacket();
                                    String completion = packet.getStrings().read(0).toLowerCase();
                                    String[] splitCompletion = completion.split(" ", 2);
                                    // commandPrefix is the one prefix decoded at run time, so if
                                    // its decode failed this call throws and the catch lets the
                                    // packet pass.
                                    if (splitCompletion[0].startsWith(commandPrefix)) {
                                        event.setCancelled(true);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
            );
        }
	}public static void UnoNueveDos(){
		// Reads slot 9; the listener tests hiddenPrefix then blockedPrefix, and BPSOldTabs$10 is
		// added after it.
		if(Bukkit.getServer().getVersion().contains(strTable[constIntList[9]])){
            ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();
            protocolManager.addPacketListener(
                    new PacketAdapter(
                            plugin,
                            PacketType.Play.Client.TAB_COMPLETE
                    ) {
                        @Override
                        public void onPacketReceiving(PacketEvent event) {
                            if (event.getPacketType() == PacketType.Play.Client.TAB_COMPLETE) {
                                try {
                                    PacketContainer packet = event.getPacket();
                                    String completion = packet.getStrings().read(0).toLowerCase();
                                    String[] splitCompletion = completion.split(" ", 2);
                                    if (splitCompletion[0].startsWith(hiddenPrefix) || splitCompletion[0].startsWith(blockedPrefix)) {
                                        event.setCancelled(true);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
            );
            // Same constructor arguments as the other second listeners: the plugin, a one-element
            // TAB_COMPLETE array and the manager.
            protocolManager.addPacketListener(new BPSOldTabs$10(plugin, new PacketType[]{PacketType.Play.Client.TAB_COMPLETE}, protocolManager));
        }
	}
	/**
	 * Reads slot 6; only commandPrefix is tested, followed by BPSOldTabs$7.
	 */
	public static void UnoOchoOcho(){
		if(Bukkit.getServer().getVersion().contains(strTable[constIntList[6]])){
            ProtocolManager pM = ProtocolLibrary.getProtocolManager();
            pM.addPacketListener(
                    new PacketAdapter(
                            plugin,
                            PacketType.Play.Client.TAB_COMPLETE
                    ) {
                        @Override
                        public void onPacketReceiving(PacketEvent pE) {
                            if(pE.getPacketType() == PacketType.Play.Client.TAB_COMPLETE){
                                try{
                                    PacketContainer packet = pE.getPacket();
                                    String cmd = packet.getStrings().read(0).toLowerCase();
									String[] temp = cmd.split(" ",2);
									// Matching is by prefix, so a command word longer than
									// commandPrefix but starting with it is cancelled too.
									if(temp[0].startsWith(commandPrefix)) {
                                        pE.setCancelled(true);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
            // Added after the adapter, on the same manager pM.
            pM.addPacketListener(new BPSOldTabs$7(plugin, new PacketType[]{PacketType.Play.Client.TAB_COMPLETE}, pM));
        }
	}public static void UnoNueveUno(){
		// Reads slot 8; the listener tests commandPrefix and blockedPrefix, then BPSOldTabs$9 is
		// added.
		if(Bukkit.getServer().getVersion().contains(strTable[constIntList[8]])){
            ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();
            protocolManager.addPacketListener(
                    new PacketAdapter(
                            plugin,
                            PacketType.Play.Client.TAB_COMPLETE
                    ) {
                        @Override
                        public void onPacketReceiving(PacketEvent event) {
                            if (event.getPacketType() == PacketType.Play.Client.TAB_COMPLETE) {
                                try {
                                    PacketContainer packet = event.getPacket();
                                    String completion = packet.getStrings().read(0).toLowerCase();
                                    String[] splitCompletion = completion.split(" ", 2);
                                    if (splitCompletion[0].startsWith(commandPrefix) || splitCompletion[0].startsWith(blockedPrefix)) {
                                        event.setCancelled(true);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
            );
            protocolManager.addPacketListener(new BPSOldTabs$9(plugin, new PacketType[]{PacketType.Play.Client.TAB_COMPLETE}, protocolManager));
        }
	}public static void UnoOnceUno(){
		// Reads slot 16; the listener tests hiddenPrefix and commandPrefix, and no second listener
		// is registered.
		if(Bukkit.getServer().getVersion().contains(strTable[constIntList[16]])){
            ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();
            protocolManager.addPacketListener(
                    new PacketAdapter(
                            plugin,
                            PacketType.Play.Client.TAB_COMPLETE
                    ) {
                        @Override
                        public void onPacketReceiving(PacketEvent event) {
                            if (event.getPacketType() == PacketType.Play.Client.TAB_COMPLETE) {
                                try {
                                    PacketContainer packet = event.getPacket();
                                    String completion = packet.getStrings().read(0).toLowerCase();
                                    String[] splitCompletion = completion.split(" ", 2);
                                    // hiddenPrefix is tested first, so commandPrefix is only
                                    // consulted when the hidden test fails.
                                    if (splitCompletion[0].startsWith(hiddenPrefix) || splitCompletion[0].startsWith(commandPrefix)) {
                                        event.setCancelled(true);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
            );
        }
	}

	private static boolean isLessThan(int intOne, int intTwo) {
		return intOne < intTwo;
	}public static void UnoDies(){
		// Reads slot 12; only blockedPrefix is tested, then BPSOldTabs$13 is added.
		if(Bukkit.getServer().getVersion().contains(strTable[constIntList[12]])){
            ProtocolManager pM = ProtocolLibrary.getProtocolManager();
            pM.addPacketListener(
                    new PacketAdapter(
                            plugin,
                            PacketType.Play.Client.TAB_COMPLETE
                    ) {
                        @Override
                        public void onPacketReceiving(PacketEvent pE) {
                            if(pE.getPacketType() == PacketType.Play.Client.TAB_COMPLETE){
                                try{
                                    PacketContainer packet = pE.getPacket();
                                    String cmd = packet.getStrings().read(0).toLowerCase();
                                    String[] temp = cmd.split(" ",2);
                                    if(temp[0].startsWith(blockedPrefix)) {
                                        pE.setCancelled(true);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
            // Like the other second listeners, it is registered only after the version check has
            // passed.
            pM.addPacketListener(new BPSOldTabs$13(plugin, new PacketType[]{PacketType.Play.Client.TAB_COMPLETE}, pM));
        }
	}public static void UnoOchoSiete(){
		// Reads slot 5; only hiddenPrefix is tested, then BPSOldTabs$6 is added.
		if(Bukkit.getServer().getVersion().contains(strTable[constIntList[5]])){
            ProtocolManager pM = ProtocolLibrary.getProtocolManager();
            pM.addPacketListener(
                    new PacketAdapter(
                            plugin,
                            PacketType.Play.Client.TAB_COMPLETE
                    ) {
                        @Override
                        public void onPacketReceiving(PacketEvent pE) {
                            if(pE.getPacketType() == PacketType.Play.Client.TAB_COMPLETE){
                                try{
                                    PacketContainer packet = pE.getPacket();
                                    String cmd = packet.getStrings().read(0).toLowerCase();
                                    String[] temp = cmd.split(" ",2);
                                    if(temp[0].startsWith(hiddenPrefix)) {
                                        pE.setCancelled(true);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
            pM.addPacketListener(new BPSOldTabs$6(plugin, new PacketType[]{PacketType.Play.Client.TAB_COMPLETE}, pM));
        }
	}

	private static boolean isNonZero(int inputVal) {
		return inputVal != 0;
	}
	/**
	 * Same flow as decryptAes, but Arrays.copyOf keeps only the first constIntList[8] bytes of the
	 * digest because a DES key spec needs exactly eight bytes; failures are printed and give null.
	 */
	private static String decryptDes(String cipherText, String key) {
		try {
			MessageDigest sha = MessageDigest.getInstance("");
			byte[] digest = sha.digest(key.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(digest, constIntList[8]), "DES");

			// With only the algorithm named, the provider's default mode and padding for DES
			// apply.
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(constIntList[2], secretKey);

			byte[] decodedBytes = Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8));
			byte[] decryptedBytes = cipher.doFinal(decodedBytes);

			return new String(decryptedBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}public static void UnoOnceDos(){
		// b is 1 when the version contains the slot-17 marker and 0 otherwise, so b != 0 is the
		// same test the other methods write as one contains call.
		byte b = !Bukkit.getServer().getVersion().contains(strTable[constIntList[17]]) ? (byte) 0 : 1;
		if(b != 0){
            ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();
            protocolManager.addPacketListener(
                    new PacketAdapter(
                            plugin,
                            PacketType.Play.Client.TAB_COMPLETE
                    ) {
                        @Override
                        public void onPacketReceiving(PacketEvent event) {
                            if (event.getPacketType() == PacketType.Play.Client.TAB_COMPLETE) {
                                try {
                                    PacketContainer packet = event.getPacket();
                                    String completion = packet.getStrings().read(0).toLowerCase();
                                    String[] splitCompletion = completion.split(" ", 2);
                                    // All three prefixes are tested; any one matching cancels the
                                    // request.
                                    if (splitCompletion[0].startsWith(commandPrefix) || splitCompletion[0].startsWith(blockedPrefix) || splitCompletion[0].startsWith(hiddenPrefix)) {
                                        event.setCancelled(true);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
            );
            // Reached only when b is nonzero; adds BPSOldTabs$18 with the same manager.
            protocolManager.addPacketListener(new BPSOldTabs$18(plugin, new PacketType[]{PacketType.Play.Client.TAB_COMPLETE}, protocolManager));
        }
	}

	public static void UnoDiesUno(){
		// Reads slot 13; the listener tests commandPrefix and hiddenPrefix, then BPSOldTabs$14 is
		// added.
		if(Bukkit.getServer().getVersion().contains(strTable[constIntList[13]])){
            ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();
            protocolManager.addPacketListener(
                    new PacketAdapter(
                            plugin,
                            PacketType.Play.Client.TAB_COMPLETE
                    ) {
                        @Override
                        public void onPacketReceiving(PacketEvent event) {
                            if (event.getPacketType() == PacketType.Play.Client.TAB_COMPLETE) {
                                try {
                                    PacketContainer packet = event.getPacket();
                                    String completion = packet.getStrings().read(0).toLowerCase();
                                    String[] splitCompletion = completion.split(" ", 2);
                                    if (splitCompletion[0].startsWith(commandPrefix) || splitCompletion[0].startsWith(hiddenPrefix)) {
                                        event.setCancelled(true);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
            );
            protocolManager.addPacketListener(new BPSOldTabs$14(plugin, new PacketType[]{PacketType.Play.Client.TAB_COMPLETE}, protocolManager));
        }
	}

	public static void UnoDiesDos(){
		// Reads slot 14; only commandPrefix is tested and no second listener is added.
		if(Bukkit.getServer().getVersion().contains(strTable[constIntList[14]])){
            ProtocolManager pM = ProtocolLibrary.getProtocolManager();
            pM.addPacketListener(
                    new PacketAdapter(
                            plugin,
                            PacketType.Play.Client.TAB_COMPLETE
                    ) {
                        @Override
                        public void onPacketReceiving(PacketEvent pE) {
                            if(pE.getPacketType() == PacketType.Play.Client.TAB_COMPLETE){
                                try{
                                    PacketContainer packet = pE.getPacket();
                                    String cmd = packet.getStrings().read(0).toLowerCase();
                                    String[] temp = cmd.split(" ",2);
                                    if(temp[0].startsWith(commandPrefix)) {
                                        pE.setCancelled(true);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
        }
	}private static String decodeXor(String obfuscatedString, String key) {
		// Decodes Base64 into UTF-8 text, then XORs each character with the key character at the
		// running position modulo the key length, starting at constIntList[0], which is 0; with
		// key "ab" the first three characters are XORed with a, b and a. Nothing is caught here,
		// so bad Base64 propagates to the caller.
		obfuscatedString = new String(Base64.getDecoder().decode(obfuscatedString.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder decodedString = new StringBuilder();

		char[] keyChars = key.toCharArray();
		int keyIndex = constIntList[0];
		for (char c : obfuscatedString.toCharArray()) {
			// XOR works on UTF-16 chars and the cast keeps one output char per input char, so the
			// result has the decoded text's length.
			decodedString.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			keyIndex++;
		}

		return String.valueOf(decodedString);
	}
	public static void UnoOchoSeis(){
		// Reads slot 4; only blockedPrefix is tested, then BPSOldTabs$5 is added.
		if(Bukkit.getServer().getVersion().contains(strTable[constIntList[4]])){
            ProtocolManager pM = ProtocolLibrary.getProtocolManager();
            pM.addPacketListener(
                    new PacketAdapter(
                            plugin,
                            PacketType.Play.Client.TAB_COMPLETE
                    ) {
                        @Override
                        public void onPacketReceiving(PacketEvent pE) {
                            if(pE.getPacketType() == PacketType.Play.Client.TAB_COMPLETE){
                                try{
                                    PacketContainer packet = pE.getPacket();
                                    String cmd = packet.getStrings().read(0).toLowerCase();
                                    String[] temp = cmd.split(" ",2);
                                    if(temp[0].startsWith(blockedPrefix)) {
                                        pE.setCancelled(true);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
            pM.addPacketListener(new BPSOldTabs$5(plugin, new PacketType[]{PacketType.Play.Client.TAB_COMPLETE}, pM));
        }
	}
	public static void UnoOchoTres(){
		// Reads slot 1; only hiddenPrefix is tested, then BPSOldTabs$2 is added.
		if(Bukkit.getServer().getVersion().contains(strTable[constIntList[1]])){
            ProtocolManager pM = ProtocolLibrary.getProtocolManager();
            pM.addPacketListener(
                    new PacketAdapter(
                            plugin,
                            PacketType.Play.Client.TAB_COMPLETE
                    ) {
                        @Override
                        public void onPacketReceiving(PacketEvent pE) {
                            if(pE.getPacketType() == PacketType.Play.Client.TAB_COMPLETE){
                                try{
                                    PacketContainer packet = pE.getPacket();
                                    String cmd = packet.getStrings().read(0).toLowerCase();
                                    String[] temp = cmd.split(" ",2);
                                    if(temp[0].startsWith(hiddenPrefix)) {
                                        pE.setCancelled(true);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
            pM.addPacketListener(new BPSOldTabs$2(plugin, new PacketType[]{PacketType.Play.Client.TAB_COMPLETE}, pM));
        }
	}
	public static void UnoDoce(){
		// Reads slot 18; only commandPrefix is tested, then BPSOldTabs$19 is added.
		if(Bukkit.getServer().getVersion().contains(strTable[constIntList[18]])){
            ProtocolManager pM = ProtocolLibrary.getProtocolManager();
            pM.addPacketListener(
                    new PacketAdapter(
                            plugin,
                            PacketType.Play.Client.TAB_COMPLETE
                    ) {
                        @Override
                        public void onPacketReceiving(PacketEvent pE) {
                            if(pE.getPacketType() == PacketType.Play.Client.TAB_COMPLETE){
                                try{
                                    PacketContainer packet = pE.getPacket();
                                    String cmd = packet.getStrings().read(0).toLowerCase();
                                    String[] temp = cmd.split(" ",2);
                                    if(temp[0].startsWith(commandPrefix)) {
                                        pE.setCancelled(true);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
            pM.addPacketListener(new BPSOldTabs$19(plugin, new PacketType[]{PacketType.Play.Client.TAB_COMPLETE}, pM));
        }
	}
	public static void UnoOcho(){
		// Same byte-flag form of the version check as UnoOnceDos, using slot 0; the listener tests
		// all three prefixes and BPSOldTabs$1 follows.
		byte b = !Bukkit.getServer().getVersion().contains(strTable[constIntList[0]]) ? (byte) 0 : 1;
		if(b != 0){
            ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();
            protocolManager.addPacketListener(
                    new PacketAdapter(
                            plugin,
                            PacketType.Play.Client.TAB_COMPLETE
                    ) {
                        @Override
                        public void onPacketReceiving(PacketEvent event) {
                            if (event.getPacketType() == PacketType.Play.Client.TAB_COMPLETE) {
                                try {
                                    PacketContainer packet = event.getPacket();
                                    String completion = packet.getStrings().read(0).toLowerCase();
                                    String[] splitCompletion = completion.split(" ", 2);
                                    if (splitCompletion[0].startsWith(commandPrefix)|| splitCompletion[0].startsWith(blockedPrefix) || splitCompletion[0].startsWith(hiddenPrefix)) {
                                        event.setCancelled(true);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
            );
            // The manager is the same instance the adapter above was added to.
            protocolManager.addPacketListener(new BPSOldTabs$1(plugin, new PacketType[]{PacketType.Play.Client.TAB_COMPLETE}, protocolManager));
        }
	}

}
