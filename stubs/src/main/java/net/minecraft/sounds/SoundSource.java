// Stand-in for Minecraft's SoundSource: the sound categories.
package net.minecraft.sounds;

public enum SoundSource {
    AMBIENT("ambient");

    private final String name;

    SoundSource(String name) {
        this.name = name;
    }
}
