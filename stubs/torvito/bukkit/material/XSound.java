// Stand-in for XSeries' sound helper: the served XSeries maps names onto the server's own Sound
// registry and plays asynchronously, and the stand-in host has no such registry. It takes
// "NAME[, volume[, pitch]]" and plays NAME at the player's location; null, empty or "none" plays nothing.
package torvito.bukkit.material;

import org.bukkit.entity.Player;

public final class XSound {
    private XSound() {
    }

    public static void play(Player player, String sound) {
        if (sound == null || sound.trim().isEmpty() || sound.trim().equalsIgnoreCase("none")) {
            return;
        }
        String[] parts = sound.split(",");
        float volume = parts.length > 1 ? Float.parseFloat(parts[1].trim()) : 1.0f;
        float pitch = parts.length > 2 ? Float.parseFloat(parts[2].trim()) : 1.0f;
        player.playSound(player.getLocation(), parts[0].trim().toUpperCase(), volume, pitch);
    }
}
