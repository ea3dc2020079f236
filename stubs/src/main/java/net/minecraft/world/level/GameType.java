// Stand-in for Minecraft's GameType: survival, creative, adventure, spectator.
package net.minecraft.world.level;

/**
 * Unlike Minecraft, it offers no getId or byId.
 */
public enum GameType {
    SURVIVAL(0, "survival"), CREATIVE(1, "creative"), ADVENTURE(2, "adventure"), SPECTATOR(3, "spectator");

    private final int id;
    private final String name;

    GameType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() { return name; }

    public static GameType byName(String name, GameType fallback) {
        for (GameType type : values()) if (type.name.equals(name)) return type;
        return fallback;
    }
}
