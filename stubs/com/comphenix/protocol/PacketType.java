// Stand-in for ProtocolLib 4's packet types, the two tab-complete packets alone: the served 5.x has
// another API, and ProtocolLib needs the Minecraft server.
package com.comphenix.protocol;

public final class PacketType {
    private final String name;

    private PacketType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static final class Play {
        public static final class Client {
            public static final PacketType TAB_COMPLETE = new PacketType("Play.Client.TAB_COMPLETE");
        }

        public static final class Server {
            public static final PacketType TAB_COMPLETE = new PacketType("Play.Server.TAB_COMPLETE");
        }
    }
}
