// Stand-in for the Bukkit API's listener mark: no registry serves the Bukkit API.
package org.bukkit.event;

public interface Listener {
}
