// Stand-in for ProtocolLib 4's packet listener base: the served 5.x has another API, and ProtocolLib
// needs the Minecraft server.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter {
    protected Plugin plugin;
    private final PacketType[] packetTypes;

    public PacketAdapter(Plugin plugin, PacketType... packetTypes) {
        this.plugin = plugin;
        this.packetTypes = packetTypes;
    }

    public PacketType[] getPacketTypes() {
        return packetTypes;
    }

    public void onPacketReceiving(PacketEvent event) {
    }
}
