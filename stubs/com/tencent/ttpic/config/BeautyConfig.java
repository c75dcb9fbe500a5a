/* Stands in for the ttpic render engine's beauty settings: a plain stand-in. */
package com.tencent.ttpic.config;

public class BeautyConfig {
    public enum Type {
        BEAUTY(0);

        public final int value;

        Type(int value) {
            this.value = value;
        }
    }
}
