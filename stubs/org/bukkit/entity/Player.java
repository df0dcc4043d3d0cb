// Stand-in for the Bukkit API's player: no registry serves the Bukkit API. It keeps what it receives
// (messages, titles, sounds, packets) for the stand-in server to print and tests to read.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final Location location = new Location();

    public Player(String name, boolean op) {
        super(name, op);
    }

    public Player getPlayer() {
        return this;
    }

    public Location getLocation() {
        return location;
    }

    public void sendTitle(String title, String subtitle) {
        receive("title: " + title + " / " + subtitle);
    }

    public void playSound(Location location, String sound, float volume, float pitch) {
        receive("sound: " + sound + " " + volume + " " + pitch);
    }
}
