// Stand-in for Minecraft's Gui: the in-game HUD (drawn through RenderGuiEvent; keeps no state here).
package net.minecraft.client.gui;

public class Gui {
}
