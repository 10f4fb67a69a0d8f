package cn.garrotra.diversifiedchatbar;

import cn.garrotra.diversifiedchatbar.chat.ChatManager;
import cn.garrotra.diversifiedchatbar.client.SidebarConfig;
import cn.garrotra.diversifiedchatbar.emoji.EmojiManager;
import cn.garrotra.diversifiedchatbar.emoji.UnicodeEmojiManager;
import cn.garrotra.diversifiedchatbar.network.EmojiPayloads;
import cn.garrotra.diversifiedchatbar.network.NetworkCompat;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's start: the payloads and the server side on both sides, the sidebar's parts on the
 * client only.
 */
@Mod(DiversifiedChatBar.MODID)
public class DiversifiedChatBar {
    public static final String MODID = "diversifiedchatbar";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    /**
     * The payloads and the login sync are set up on both sides, so a dedicated server can send the
     * sync and receive DMs.
     */
    public DiversifiedChatBar(IEventBus modBus, Dist dist) {
        modBus.addListener(RegisterPayloadHandlersEvent.class, EmojiPayloads::register);
        // On the game bus: every player who logs in is told that this server runs the mod.
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, EmojiPayloads::onPlayerLoggedIn);
        if (dist.isClient()) Client.register(modBus);
    }

    /** Kept in its own class so that a dedicated server never loads the client classes it names. */
    private static final class Client {
        static void register(IEventBus modBus) {
            // The sidebar config is read once, at client setup, not at each login.
            modBus.addListener(FMLClientSetupEvent.class, event -> SidebarConfig.load());
            // The game's resources are loaded by the time a world is joined.
            NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingIn.class, event -> {
                // All three reload at every login, so changes on disk show up at the next join.
                ChatManager.getInstance().load();
                UnicodeEmojiManager.getInstance().load();
                EmojiManager.getInstance().load();
            });
            // Logging out clears what the last server said. The next server has to send its own
            // sync, or it is taken as vanilla.
            NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> NetworkCompat.reset());
        }
    }
}
