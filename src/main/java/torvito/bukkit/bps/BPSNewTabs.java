/*
 * Registers a BPSTab listener with the server's plugin manager when the server version string
 * contains a given text. Four public methods each test a different entry of a small decoded string
 * table. The static initializer fills the index table, then the string table, and only then looks
 * up the plugin instance. Each successful call registers a fresh BPSTab, so more than one call
 * that passes its check registers more than one listener.
 */
package torvito.bukkit.bps;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;

import torvito.bukkit.manager.BPSTab;

public class BPSNewTabs
{
  /**
   * Set last in the static block, after both tables exist.
   */
  private static final BPSMain plugin;
  private static int[] intConstants; private static String[] stringConstants;
  static {
    initIntConstants();
    initStringConstants();
    plugin = BPSMain.getPlugin(BPSMain.class);
  }
  
  /**
   * Registers when the version contains stringConstants[2].
   */
  public static void UnoQuinse()
  {
    if (Bukkit.getServer().getVersion().contains(stringConstants[2]))
    {
      PluginManager pm = plugin.getServer().getPluginManager();
      pm.registerEvents(new BPSTab(), plugin);
    }
  }
  
  /**
   * Truncates the digest to intConstants[5] = 8 bytes for the DES key and uses mode
   * intConstants[2] (2). Failures are printed and yield null.
   */
  private static String decryptDes(String encoded, String key) {
    try {
      SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[5]), "DES");
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(intConstants[2], keySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    }
    catch (Exception e) {
      e.printStackTrace();
    }return null;
  }
  
  /**
   * Registers when the version contains stringConstants[0].
   */
  public static void UnoTrece() {
    if (Bukkit.getServer().getVersion().contains(stringConstants[0]))
    {
      PluginManager pm = plugin.getServer().getPluginManager();
      pm.registerEvents(new BPSTab(), plugin);
    }
  }
  


  private static void initStringConstants()
  {
    // There are intConstants[4] = 4 slots, and each of slots 0 to 3 is written once.
    stringConstants = new String[intConstants[4]];
    stringConstants[intConstants[0]] = decryptDes("", "");
    stringConstants[intConstants[1]] = decryptString("", "");
    stringConstants[intConstants[2]] = decryptDes("", "");
    stringConstants[intConstants[3]] = decryptString("", "");
  }
  
  /**
   * Registers when the version contains stringConstants[1].
   */
  public static void UnoCatorce() {
    if (Bukkit.getServer().getVersion().contains(stringConstants[1]))
    {
      PluginManager pm = plugin.getServer().getPluginManager();
      pm.registerEvents(new BPSTab(), plugin);
    }
  }
  
  /**
   * Values 1 to 3 come from the lengths of space strings; 4 is the string table size and 8 is the
   * DES key length in bytes.
   */
  private static void initIntConstants() {
    intConstants = new int[6];
    intConstants[0] = 0;
    intConstants[1] = " ".length();
    intConstants[2] = "  ".length();
    intConstants[3] = "   ".length();
    intConstants[4] = 4;
    intConstants[5] = 8;
  }
  
  /**
   * Uses the full digest of the key as the secret key and returns null after printing any failure.
   */
  private static String decryptString(String encoded, String key) {
    try {
      SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
      Cipher cipher = Cipher.getInstance("");
      cipher.init(intConstants[2], keySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    }
    catch (Exception e) {
      e.printStackTrace();
    }return null;
  }
  
  /**
   * Registers when the version contains stringConstants[3].
   */
  public static void UnoDieciseis() {
    if (Bukkit.getServer().getVersion().contains(stringConstants[3]))
    {
      PluginManager pm = plugin.getServer().getPluginManager();
      pm.registerEvents(new BPSTab(), plugin);
    }
  }
}
