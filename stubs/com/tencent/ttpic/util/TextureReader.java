/* Stands in for the ttpic render engine's texture reader: a plain stand-in that reads pixels through a framebuffer. */
package com.tencent.ttpic.util;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

public class TextureReader {
    private static final TextureReader INSTANCE = new TextureReader();

    public enum TextureDataType {
        RGBA(GLES20.GL_RGBA);

        public final int format;

        TextureDataType(int format) {
            this.format = format;
        }
    }

    public static TextureReader getInstance() {
        return INSTANCE;
    }

    public byte[] readTexture(int format, int texture, int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        int[] frameBuffer = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, format, GLES20.GL_UNSIGNED_BYTE, buffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
        return buffer.array();
    }
}
