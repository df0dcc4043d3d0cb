// Stand-in for the Bukkit API's event: no registry serves the Bukkit API.
package org.bukkit.event;

public abstract class Event {
}
