package cn.garrotra.diversifiedchatbar.network;

/**
 * Tracks whether the connected server has the DiversifiedChatBar mod installed.
 */
public class NetworkCompat {

    /**
     * Volatile so a write from the network thread is seen by readers on the render thread.
     */
    private static volatile boolean serverModded = false;

    public static boolean isServerModded() {
        return serverModded;
    }

    /** Marks the server as modded once a sync is received from it. */
    public static void onServerSyncReceived() {
        serverModded = true;
    }

    /** Clears the modded-server flag. */
    public static void reset() {
        serverModded = false;
    }
}
