/*
 * Handles the plugin's command. With no argument or more than one, it shows help in an in-game or
 * console form; with exactly one argument it checks a permission first, then treats the argument
 * as a reload or a list subcommand. The permission node, config paths, placeholder patterns and
 * subcommand names all come from a static string table. The static initializer fills that table
 * once, after the index table it reads from, by passing each entry through one of three decoders.
 */
package torvito.bukkit.bps;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import torvito.bukkit.manager.BPSManager;
import torvito.bukkit.material.XSound;

public class BPSCommand implements CommandExecutor
{
  /**
   * Looked up once for each executor instance, when the executor is constructed.
   */
  private final BPSMain plugin = BPSMain.getPlugin(BPSMain.class);
  /**
   * Shared read-only tables that only the init methods below write: intConstants holds indices and
   * numeric parameters, and stringConstants holds the decoded text that onCommand uses.
   */
  private static int[] intConstants; private static String[] stringConstants;
  
  /**
   * Base64-decodes the input to UTF-8 text, then XORs each character with a key character, cycling
   * through the key by position; for example, with a 3-character key the fifth character (i = 4)
   * uses key index 1.
   */
  private static String decodeXor(String encoded, String key)
  {
    encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    StringBuilder builder = new StringBuilder();
    char[] keyChars = key.toCharArray();
    // The cycle starts at offset intConstants[1], which is 0, so the first character pairs with
    // the first key character.
    int i = intConstants[1];
    for (char c : encoded.toCharArray()) {
      builder.append((char)(c ^ keyChars[(i % keyChars.length)]));
      i++;
    }
    return String.valueOf(builder);
  }
  
  /**
   * Hashes the key's UTF-8 bytes with MessageDigest and uses the full digest as the secret key,
   * then runs the cipher in mode intConstants[3] (2) over the Base64-decoded input and returns the
   * result as UTF-8 text.
   */
  private static String decryptString(String encoded, String key) {
    try {
      SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
      Cipher cipher = Cipher.getInstance("");
      cipher.init(intConstants[3], keySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    }
    catch (Exception e) {
      // Any failure is printed and swallowed, so the caller receives null and the table slot is
      // left null.
      e.printStackTrace();
    }return null;
  }
  
  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
  {
    if (args.length == 0) {
      if (sender instanceof Player) { BPSManager.getHelpCommandGame((Player)sender);
      } else {
        BPSManager.getHelpCommandConsole(sender);
      }

    }
    else if (args.length > 1) {
      if (sender instanceof Player) { BPSManager.getHelpCommandGame((Player)sender);
      } else {
        BPSManager.getHelpCommandConsole(sender);
      }

    }
    else if (!sender.hasPermission(stringConstants[0])) {
      if (sender instanceof Player)
      {
        // Players also hear a sound named in config and get a title and subtitle built from config
        // templates, which must be present because the chained replace calls run on them directly.
        // replaceAll treats its patterns as regex and its replacements, including the plugin
        // version, as regex replacement text; the sender name is substituted with the literal
        // replace.
        XSound.play((Player)sender, plugin.getConfig().getString(stringConstants[1]));
        ((Player)sender).getPlayer().sendTitle(ChatColor.translateAlternateColorCodes('&', 
          plugin.getConfig().getString(stringConstants[2]).replaceAll(stringConstants[3], stringConstants[4]).replaceAll(stringConstants[5], stringConstants[6])
          .replaceAll(stringConstants[7], stringConstants[8]).replaceAll(stringConstants[9], stringConstants[10]).replaceAll(stringConstants[11], plugin.getVersion())
          .replace(stringConstants[12], sender.getName()).replaceAll(stringConstants[13], stringConstants[14])),

          ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString(stringConstants[15])
          .replaceAll(stringConstants[16], stringConstants[17]).replaceAll(stringConstants[18], stringConstants[19]).replaceAll(stringConstants[20], stringConstants[21])
          .replaceAll(stringConstants[22], stringConstants[23]).replaceAll(stringConstants[24], plugin.getVersion())
          .replaceAll(stringConstants[25], stringConstants[26])));
      }

      // Every sender, player or console, receives these config lines with '&' color codes
      // translated; a missing list yields an empty list and no output.
      for (String line : plugin.getConfig().getStringList(stringConstants[27])) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', line));
      }

    }
    else if (args[0].equalsIgnoreCase(stringConstants[28])) {
      if (sender instanceof Player)
      {
        // The sound is played before the reload, so it comes from the config as it was before this
        // command.
        XSound.play(((Player)sender).getPlayer(), plugin.getConfig().getString(stringConstants[29]));
      }

      // The config file is re-read first; saveDefaultConfig then writes the bundled default only
      // if no file exists, so the edits already on disk are kept.
      plugin.reloadConfig();
      plugin.saveDefaultConfig();

      // These lines are read after the reload, so they show the new config. Color codes are
      // translated before the placeholders are replaced, so the patterns run on the translated
      // text.
      for (String line : plugin.getConfig().getStringList(stringConstants[30])) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', line)
          .replaceAll(stringConstants[31], stringConstants[32]).replaceAll(stringConstants[33], stringConstants[34])
          .replaceAll(stringConstants[35], stringConstants[36]).replaceAll(stringConstants[37], stringConstants[38])
          .replaceAll(stringConstants[39], stringConstants[40]));
      }

    }
    else if (args[0].equalsIgnoreCase(stringConstants[41])) {
      if (sender instanceof Player) { BPSManager.getListCommandGame((Player)sender);
      } else {
        BPSManager.getListCommandConsole(sender);
      }

    }

    
    // Always true, so Bukkit never prints the command's usage text.
    return true;
  }
  
  // Index table used by the decoders and the string table setup
  private static void initIntConstants()
  {
    // Entries 3 to 38 hold k-1 and entries 39 to 42 hold k, with [0]=1, [1]=0 and [2]=38. For
    // example, stringConstants[intConstants[4]] writes slot 3, and [42]=42 sizes the string table.
    intConstants = new int[43];
    intConstants[0] = 1;
    intConstants[1] = 0;
    intConstants[2] = 38;
    intConstants[3] = 2;
    intConstants[4] = 3;
    intConstants[5] = 4;
    intConstants[6] = 5;
    intConstants[7] = 6;
    intConstants[8] = 7;
    intConstants[9] = 8;
    intConstants[10] = 9;
    intConstants[11] = 10;
    intConstants[12] = 11;
    intConstants[13] = 12;
    intConstants[14] = 13;
    intConstants[15] = 14;
    intConstants[16] = 15;
    intConstants[17] = 16;
    intConstants[18] = 17;
    intConstants[19] = 18;
    intConstants[20] = 19;
    intConstants[21] = 20;
    intConstants[22] = 21;
    intConstants[23] = 22;
    intConstants[24] = 23;
    intConstants[25] = 24;
    intConstants[26] = 25;
    intConstants[27] = 26;
    intConstants[28] = 27;
    intConstants[29] = 28;
    intConstants[30] = 29;
    intConstants[31] = 30;
    intConstants[32] = 31;
    intConstants[33] = 32;
    intConstants[34] = 33;
    intConstants[35] = 34;
    intConstants[36] = 35;
    intConstants[37] = 36;
    intConstants[38] = 37;
    intConstants[39] = 39;
    intConstants[40] = 40;
    intConstants[41] = 41;
    intConstants[42] = 42;
  }
  
  private static void initStringConstants()
  {
    // There are 42 slots, 0 to 41, and the calls below write each one exactly once, matching the
    // highest index onCommand reads.
    stringConstants = new String[intConstants[42]];
    stringConstants[intConstants[1]] = decryptString("", "");
    stringConstants[intConstants[0]] = decryptDes("", "");
    stringConstants[intConstants[3]] = decryptString("", "");
    stringConstants[intConstants[4]] = decodeXor("", "");
    stringConstants[intConstants[5]] = decryptDes("", "");
    stringConstants[intConstants[6]] = decryptDes("", "");
    stringConstants[intConstants[7]] = decodeXor("", "");
    stringConstants[intConstants[8]] = decryptString("", "");
    stringConstants[intConstants[9]] = decodeXor("", "");
    stringConstants[intConstants[10]] = decodeXor("", "");
    stringConstants[intConstants[11]] = decodeXor("", "");
    stringConstants[intConstants[12]] = decryptDes("", "");
    stringConstants[intConstants[13]] = decryptDes("", "");
    stringConstants[intConstants[14]] = decryptString("", "");
    stringConstants[intConstants[15]] = decryptDes("", "");
    stringConstants[intConstants[16]] = decodeXor("", "");
    stringConstants[intConstants[17]] = decryptDes("", "");
    stringConstants[intConstants[18]] = decryptString("", "");
    stringConstants[intConstants[19]] = decodeXor("", "");
    stringConstants[intConstants[20]] = decodeXor("", "");
    stringConstants[intConstants[21]] = decryptString("", "");
    stringConstants[intConstants[22]] = decryptString("", "");
    stringConstants[intConstants[23]] = decryptString("", "");
    stringConstants[intConstants[24]] = decryptDes("", "");
    stringConstants[intConstants[25]] = decodeXor("", "");
    stringConstants[intConstants[26]] = decryptDes("", "");
    stringConstants[intConstants[27]] = decryptDes("", "");
    stringConstants[intConstants[28]] = decryptString("", "");
    stringConstants[intConstants[29]] = decryptString("", "");
    stringConstants[intConstants[30]] = decryptString("", "");
    stringConstants[intConstants[31]] = decryptString("", "");
    stringConstants[intConstants[32]] = decryptString("", "");
    stringConstants[intConstants[33]] = decodeXor("", "");
    stringConstants[intConstants[34]] = decryptDes("", "");
    stringConstants[intConstants[35]] = decodeXor("", "");
    stringConstants[intConstants[36]] = decryptString("", "");
    stringConstants[intConstants[37]] = decodeXor("", "");
    stringConstants[intConstants[38]] = decryptString("", "");
    // Slot 38 is written out of sequence here, through intConstants[2], which holds 38.
    stringConstants[intConstants[2]] = decryptDes("", "");
    stringConstants[intConstants[39]] = decodeXor("", "");
    stringConstants[intConstants[40]] = decryptString("", "");
    stringConstants[intConstants[41]] = decryptString("", "");
  }
  
  /**
   * Works like decryptString, but truncates the digest to intConstants[9] = 8 bytes, the key
   * length DES takes. It also returns null on failure.
   */
  private static String decryptDes(String encoded, String key)
  {
    try
    {
      SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[9]), "DES");
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(intConstants[3], keySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * The index table must be filled first, because every decoder and every table slot reads from
   * it.
   */
  static
  {
    initIntConstants();
    initStringConstants();
  }
}
