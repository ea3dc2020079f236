// Stand-in for Minecraft's ChatScreen: the chat input screen (Enter sends a command or a chat line).
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * No command suggestions or history keys here, unlike Minecraft's.
 */
public class ChatScreen extends Screen {
    private final String initial;
    protected EditBox input;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = new EditBox(font, 4, height - 12, width - 4, 12, Component.translatable("chat.editBox"));
        input.setMaxLength(256);
        input.setValue(initial);
        addRenderableWidget(input);
        setInitialFocus(input);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER) {
            handleChatInput(input.getValue(), true);
            minecraft.setScreen(null);
            return true;
        }
        return false;
    }

    public void handleChatInput(String message, boolean addToRecentChat) {
        // Only trims and ignores addToRecentChat, unlike Minecraft's, which also collapses inner
        // whitespace and records the line.
        message = message.trim();
        if (message.isEmpty()) return;
        if (message.startsWith("/")) {
            minecraft.player.connection.sendCommand(message.substring(1));
        } else {
            minecraft.player.connection.sendChat(message);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
