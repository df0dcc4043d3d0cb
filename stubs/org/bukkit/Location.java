// Stand-in for the Bukkit API's place in a world: no registry serves the Bukkit API. The stand-in
// server has no worlds, so a player's location only marks where a sound plays.
package org.bukkit;

public class Location {
}
