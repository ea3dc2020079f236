// Stand-in for Minecraft's RenderType: a render state.
package net.minecraft.client.renderer;

/**
 * Only a name; none of vanilla's render state is set up.
 */
public class RenderType {
    private static final RenderType GUI = new RenderType("gui");

    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    public static RenderType gui() {
        return GUI;
    }

    @Override
    public String toString() {
        return name;
    }
}
