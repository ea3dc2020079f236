// Stand-in for Minecraft's EditBox: a one-line text field that takes typed chars and keys.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Has no selection, clipboard, word jumps or editable flag, unlike Minecraft's EditBox, so Shift
 * and Ctrl change nothing and input is taken whenever it is visible and focused.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    // Like Minecraft: a value the filter refuses is ignored; a longer one is cut to maxLength.
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        onValueChange(value);
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
        cursorPos = Math.min(cursorPos, value.length());
    }

    public void setFilter(Predicate<String> validator) {
        filter = validator;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
    }

    // Replaces nothing (no selection here): inserts at the cursor, keeping maxLength and the filter.
    public void insertText(String text) {
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (isAllowedChatCharacter(c)) clean.append(c);
        }
        String insert = clean.toString();
        int room = maxLength - value.length();
        if (room <= 0) return;
        if (insert.length() > room) insert = insert.substring(0, room);
        String next = value.substring(0, cursorPos) + insert + value.substring(cursorPos);
        if (!filter.test(next)) return;
        value = next;
        cursorPos += insert.length();
        onValueChange(value);
    }

    // Deletes count chars after the cursor, or -count before it.
    public void deleteChars(int count) {
        if (value.isEmpty()) return;
        // Counts chars, not code points as Minecraft does, so one Backspace can leave half of a
        // surrogate pair.
        int from = Math.max(0, Math.min(cursorPos, cursorPos + count));
        int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
        if (from == to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursorPos = from;
        onValueChange(value);
    }

    private void onValueChange(String newText) {
        if (responder != null) responder.accept(newText);
    }

    private boolean canConsumeInput() {
        return visible && isFocused();
    }

    private static boolean isAllowedChatCharacter(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || !isAllowedChatCharacter(codePoint)) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    // Backspace, Delete, arrows, Home and End; anything else (Enter too) is left to the screen.
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        switch (keyCode) {
            case InputConstants.KEY_BACKSPACE -> deleteChars(-1);
            case InputConstants.KEY_DELETE -> deleteChars(1);
            case InputConstants.KEY_RIGHT -> setCursorPosition(cursorPos + 1);
            case InputConstants.KEY_LEFT -> setCursorPosition(cursorPos - 1);
            case InputConstants.KEY_HOME -> setCursorPosition(0);
            case InputConstants.KEY_END -> setCursorPosition(value.length());
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Always moves the cursor to the end, while Minecraft's puts it at the char under the
        // mouse.
        setCursorPosition(value.length());
    }

    // The shown text (or the hint while empty and unfocused) is kept among the strings drawn.
    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The whole value is drawn with no border, cursor or scrolling, unlike Minecraft's, which
        // shows only what fits the box.
        if (!value.isEmpty()) {
            guiGraphics.drawString(font, value, getX() + 4, getY() + (height - 8) / 2, textColor);
        } else if (hint != null && !isFocused()) {
            guiGraphics.drawString(font, hint, getX() + 4, getY() + (height - 8) / 2, 0x707070);
        }
    }
}
