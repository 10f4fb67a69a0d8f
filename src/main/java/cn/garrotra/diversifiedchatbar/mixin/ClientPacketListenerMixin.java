package cn.garrotra.diversifiedchatbar.mixin;

import cn.garrotra.diversifiedchatbar.network.ChatRouter;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundPlayerChatPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects into {@link ClientPacketListener#handlePlayerChat(ClientboundPlayerChatPacket)} and
 * {@link ClientPacketListener#handleSystemChat(ClientboundSystemChatPacket)}
 * via a Mixin so that chat messages are intercepted before the game's
 * default handler processes them.
 * <p>
 * The {@code @Inject(at = @At("HEAD"), cancellable = true)} + {@code ci.cancel()}
 * suppresses the original chat display — chat is shown only inside our custom
 * multi-channel UI, while action-bar text stays with the game.
 */
@Mixin(ClientPacketListener.class)
public class ClientPacketListenerMixin {

    /**
     * Running at HEAD and cancelling means the packet's original body never runs; routing must
     * happen first because the packet is not handled afterwards.
     */
    @Inject(method = "handlePlayerChat", at = @At("HEAD"), cancellable = true)
    private void diversifiedchatbar$onPlayerChat(ClientboundPlayerChatPacket packet,
                                                 CallbackInfo ci) {
        ChatRouter.routePlayerChat(packet);
        // Cancel the original handler so the vanilla chat stays hidden.
        ci.cancel();
    }

    @Inject(method = "handleSystemChat", at = @At("HEAD"), cancellable = true)
    private void diversifiedchatbar$onSystemChat(ClientboundSystemChatPacket packet,
                                                 CallbackInfo ci) {
        // The overlay flag is passed through so the router can drop action-bar text itself.
        ChatRouter.routeSystemChat(packet.content(), packet.overlay());
        // Cancel the original handler so vanilla system messages stay hidden; action-bar text is
        // left to the game, which shows it above the hotbar.
        if (!packet.overlay()) ci.cancel();
    }
}
