// ttpic engine (com.tencent.ttpic.storage): working replacement. Holds the path of the temp file
// a share leaves behind until the sharing app answers.
package com.tencent.ttpic.storage;

public class TempFileHolder {
    public static String tempFilePath;
}
