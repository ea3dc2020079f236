// Stand-in for Minecraft's SimpleSoundInstance: a sound to play on the client.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Holds only id, volume and pitch; vanilla also keeps category, position, attenuation and looping.
 */
public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final float volume;
    private final float pitch;

    private SimpleSoundInstance(ResourceLocation location, float volume, float pitch) {
        this.location = location;
        this.volume = volume;
        this.pitch = pitch;
    }

    // Minecraft's order: pitch before volume.
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.getLocation(), volume, pitch);
    }

    @Override
    public String toString() {
        return location + " (volume " + volume + ", pitch " + pitch + ")";
    }
}
