package com.tencent.funcam.logic.model;

/**
 * Base of the operation data objects; extraFlag carries a caller-defined mark.
 */
public class BaseOpData {
    public int extraFlag;

    public BaseOpData() {
    }
}
