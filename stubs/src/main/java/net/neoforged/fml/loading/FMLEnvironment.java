// Stand-in for NeoForge's FMLEnvironment: which side this run is (client and server in one, as in single player).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
