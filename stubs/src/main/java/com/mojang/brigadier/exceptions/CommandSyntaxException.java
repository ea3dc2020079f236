// Stand-in for brigadier's CommandSyntaxException: bad command input, its message shown to the player.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final String message;
    private final String input;
    private final int cursor;

    // Stand-in constructors (brigadier builds these through exception types).
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message : message + " at position " + cursor + ": " + context;
    }

    public Message getRawMessage() {
        return () -> message;
    }

    /** The last ten characters before the cursor, then {@code <--[HERE]}; null without input. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int end = Math.min(input.length(), cursor);
        StringBuilder sb = new StringBuilder();
        if (end > 10) sb.append("...");
        sb.append(input, Math.max(0, end - 10), end).append("<--[HERE]");
        return sb.toString();
    }
}
