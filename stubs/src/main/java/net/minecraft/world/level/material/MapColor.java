// Stand-in for Minecraft's MapColor: a block's map colour.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor GRASS = new MapColor(1, 0x7FB238);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor SNOW = new MapColor(8, 0xFFFFFF);
    public static final MapColor DIRT = new MapColor(10, 0x976D4D);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor WOOD = new MapColor(13, 0x8F7748);
    public static final MapColor COLOR_ORANGE = new MapColor(15, 0xD87F33);
    public static final MapColor COLOR_LIGHT_GREEN = new MapColor(19, 0x7FCC19);
    public static final MapColor COLOR_GRAY = new MapColor(21, 0x4C4C4C);
    public static final MapColor COLOR_CYAN = new MapColor(23, 0x4C7F99);
    public static final MapColor COLOR_RED = new MapColor(28, 0x993333);
    public static final MapColor TERRACOTTA_LIGHT_BLUE = new MapColor(39, 0x706C8A);
    public static final MapColor TERRACOTTA_PURPLE = new MapColor(46, 0x7A4958);
    public static final MapColor TERRACOTTA_RED = new MapColor(50, 0x8E3C2E);

    public final int id;
    public final int col;

    /**
     * Unlike Minecraft's MapColor, the constructor does not record the colour in a table by id,
     * and only some of its colours are defined.
     */
    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
