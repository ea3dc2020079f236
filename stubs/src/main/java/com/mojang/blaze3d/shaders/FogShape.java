// Stand-in for blaze3d's FogShape: the shape of the vanilla fog.
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE
}
