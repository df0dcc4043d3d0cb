// Stand-in for ProtocolLib 4's packet: the served 5.x has another API, and ProtocolLib needs the
// Minecraft server. It holds a packet's string and string-array fields.
package com.comphenix.protocol.events;

import java.util.Arrays;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;

public class PacketContainer {
    private final PacketType type;
    private final StructureModifier<String> strings = new StructureModifier<>();
    private final StructureModifier<String[]> stringArrays = new StructureModifier<>();

    public PacketContainer(PacketType type) {
        this.type = type;
    }

    public PacketType getType() {
        return type;
    }

    public StructureModifier<String> getStrings() {
        return strings;
    }

    public StructureModifier<String[]> getStringArrays() {
        return stringArrays;
    }

    @Override
    public String toString() {
        String[] array = stringArrays.read(0);
        return type + " " + (array != null ? Arrays.toString(array) : strings.read(0));
    }
}
