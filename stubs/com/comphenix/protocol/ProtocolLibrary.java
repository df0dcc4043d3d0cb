// Stand-in for ProtocolLib 4's entry point: the served 5.x has another API, and ProtocolLib needs
// the Minecraft server, which can't be had here.
package com.comphenix.protocol;

public final class ProtocolLibrary {
    private static final ProtocolManager MANAGER = new ProtocolManager();

    private ProtocolLibrary() {
    }

    public static ProtocolManager getProtocolManager() {
        return MANAGER;
    }
}
