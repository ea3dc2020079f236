// Stand-in for Minecraft's MutableComponent: a text part with style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    // Stand-in constructor: literal text, or a translation key (shown as is, no language files) with its args.
    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text != null ? text : format());
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    // The key as its own format: %s and %n$s take the args, %% is a percent sign.
    private String format() {
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            int end = key.indexOf('s', i);
            if (c == '%' && i + 1 < key.length() && key.charAt(i + 1) == '%') {
                sb.append('%');
                i++;
            } else if (c == '%' && end > i && key.substring(i + 1, end).matches("(\\d+\\$)?")) {
                int index = end == i + 1 ? next++ : Integer.parseInt(key.substring(i + 1, end - 1)) - 1;
                // An index past the args gives an empty string in this stub, whereas Minecraft
                // shows the whole key unformatted when an argument is missing.
                Object arg = index < args.length ? args[index] : "";
                sb.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
                i = end;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public Style getStyle() { return style; }

    @Override
    public List<Component> getSiblings() { return siblings; }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) {
        return setStyle(modifier.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }
}
