// Stand-in for the Bukkit API's console: no registry serves the Bukkit API. It is an operator.
package org.bukkit.command;

public class ConsoleCommandSender extends CommandSender {
    public ConsoleCommandSender() {
        super("CONSOLE", true);
    }
}
