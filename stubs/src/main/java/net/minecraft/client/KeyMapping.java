// Stand-in for Minecraft's KeyMapping: a key binding (bound to its default key).
package net.minecraft.client;

public class KeyMapping {
    private final int keyCode;

    public KeyMapping(String name, int keyCode, String category) {
        this.keyCode = keyCode;
    }

    public boolean matches(int keyCode, int scanCode) {
        return keyCode == this.keyCode;
    }
}
