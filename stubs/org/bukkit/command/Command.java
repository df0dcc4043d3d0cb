// Stand-in for the Bukkit API's command: no registry serves the Bukkit API.
package org.bukkit.command;

public abstract class Command {
}
