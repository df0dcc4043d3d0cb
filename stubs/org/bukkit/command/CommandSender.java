// Stand-in for the Bukkit API's command sender: no registry serves the Bukkit API.
// An operator has every permission, others none; it prints and keeps what it receives.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class CommandSender {
    private final String name;
    private final boolean op;
    private final List<String> received = new ArrayList<>();

    protected CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public boolean hasPermission(String permission) {
        return op;
    }

    public void sendMessage(String message) {
        receive(message);
    }

    public void receive(String what) {
        received.add(what);
        System.out.println("[to " + name + "] " + what);
    }

    public List<String> getReceived() {
        return received;
    }
}
