// Stand-in for blaze3d's InputConstants: key codes (GLFW's) and which keys are held.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class InputConstants {
    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int KEY_SPACE = 32;
    public static final int KEY_E = 69;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_DELETE = 261;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_HOME = 268;
    public static final int KEY_END = 269;
    public static final int KEY_NUMPADENTER = 335;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_RSHIFT = 344;

    private static final Set<Integer> KEYS_DOWN = new HashSet<>();

    private InputConstants() {
    }

    public static boolean isKeyDown(long window, int key) {
        return KEYS_DOWN.contains(key);
    }

    // Stand-in: the host holds or lets go of a key (e.g. Shift around a shift-click).
    public static void setKeyDown(int key, boolean down) {
        if (down) {
            KEYS_DOWN.add(key);
        } else {
            KEYS_DOWN.remove(key);
        }
    }
}
