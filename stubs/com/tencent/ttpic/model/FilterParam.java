/* Stands in for the ttpic render engine's filter parameters: a plain stand-in. */
package com.tencent.ttpic.model;

public class FilterParam {
    public String filterDir;
    public int filterId;
    public int effectIndex;
    public int smoothLevel;
}
