/* Stands in for the ttpic render engine's video material: a plain stand-in. */
package com.tencent.ttpic.model;

public class VideoMaterial {
}
