// Stand-in for ProtocolLib 4's protocol manager: the served 5.x's sendServerPacket no longer throws
// InvocationTargetException, and ProtocolLib needs the Minecraft server. Server packets are handed
// to the player; a client packet goes through the listeners registered for its type.
package com.comphenix.protocol;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import org.bukkit.entity.Player;

public class ProtocolManager {
    private final List<PacketAdapter> listeners = new ArrayList<>();

    public void addPacketListener(PacketAdapter listener) {
        listeners.add(listener);
    }

    /**
     * The live list, which tests clear; ProtocolLib returns an immutable set.
     */
    public List<PacketAdapter> getPacketListeners() {
        return listeners;
    }

    public PacketContainer createPacket(PacketType type) {
        return new PacketContainer(type);
    }

    public void sendServerPacket(Player player, PacketContainer packet) throws InvocationTargetException {
        player.receive(packet.toString());
    }

    public PacketEvent receiveClientPacket(Player player, PacketContainer packet) {
        PacketEvent event = new PacketEvent(packet, player);
        for (PacketAdapter listener : listeners) {
            if (Arrays.asList(listener.getPacketTypes()).contains(packet.getType())) {
                try {
                    listener.onPacketReceiving(event);
                } catch (RuntimeException e) {
                    // as ProtocolLib does, a listener's fault is printed and the others still run
                    e.printStackTrace();
                }
            }
        }
        return event;
    }
}
