package com.tencent.funcam.logic.dao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MaterialMetaDataTest {

    @Test
    public void isVideoParsesTheParamsTemplateOfTheTwoPathForms() throws IOException {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(isVideo(template(new File(files, "olm/video_1"), "{\"itemList\":[{}]}")));
        assertFalse(isVideo(template(new File(files, "olm/video_2"), "{\"itemList\":[]}")));
        assertFalse(isVideo(template(new File(files, "olm/video_3"), "not json")));
        // A valid template elsewhere is not a video material.
        assertFalse(isVideo(template(new File(files, "olm/sticker_1"), "{\"itemList\":[{}]}")));
        assertFalse(isVideo("assets://camera/camera_video/missing"));
    }

    /**
     * mkdirs' result is ignored because the directory may already exist. The params.json is
     * rewritten each time, and the directory path is returned for use as the material path.
     */
    private static String template(File dir, String json) throws IOException {
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, "params.json"))) {
            writer.write(json);
        }
        return dir.getPath();
    }

    private static boolean isVideo(String path) {
        // Only the path varies between cases; every other constructor argument is fixed.
        MaterialMetaData metaData = new MaterialMetaData(1L, "m", null, false, path, 2, 1, 0);
        return metaData.isVideo();
    }
}
