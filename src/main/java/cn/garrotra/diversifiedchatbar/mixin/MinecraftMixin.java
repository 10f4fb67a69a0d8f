package cn.garrotra.diversifiedchatbar.mixin;

import cn.garrotra.diversifiedchatbar.client.SidebarChatScreen;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Opens the sidebar in place of the vanilla chat screen, for the chat key ("") and the command key
 * ("/") alike.
 */
@Mixin(Minecraft.class)
public class MinecraftMixin {

    @Inject(method = "openChatScreen", at = @At("HEAD"), cancellable = true)
    private void diversifiedchatbar$openChatScreen(String defaultText, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole vanilla method, so its chat screen never opens. The
        // default text is handed to the sidebar.
        Minecraft.getInstance().setScreen(new SidebarChatScreen(defaultText));
        ci.cancel();
    }
}
