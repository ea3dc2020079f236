// Stand-in for Xaero's Minimap InfoDisplayCompiler: collects the info lines under the minimap.
package xaero.hud.minimap.info.render.compile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class InfoDisplayCompiler {
    private final List<Component> lines = new ArrayList<>();

    public void addLine(Component line) { lines.add(line); }
}
