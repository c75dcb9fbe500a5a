package com.tencent.funcam.logic.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import PituClientInterface.stMaterial;

import com.qq.taf.jce.JceInputStream;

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
    public void jceStructsComeBackFromTheirBytes() {
        stMaterial st = new stMaterial();
        st.id = "m1";
        st.thumbUrl = "http://127.0.0.1/" + new String(new char[300]).replace('\0', 'x');
        MaterialMetaData stored = new MaterialMetaData(st);
        MaterialMetaData read = new MaterialMetaData(1L, "m1", stored.materialBuffer, false, null, 2, 0, 0);
        read.parseMaterial();
        assertEquals("m1", read.material.id);
        assertEquals(st.thumbUrl, read.material.thumbUrl);

        // An absent optional field keeps its default; an absent required one is an error.
        st.thumbUrl = null;
        stMaterial noThumb = new stMaterial();
        noThumb.readFrom(new JceInputStream(st.toByteArray()));
        assertEquals("m1", noThumb.id);
        assertEquals("", noThumb.thumbUrl);
        try {
            new stMaterial().readFrom(new JceInputStream(new byte[0]));
            fail();
        } catch (IllegalStateException expected) {
        }
    }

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

    private static String template(File dir, String json) throws IOException {
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, "params.json"))) {
            writer.write(json);
        }
        return dir.getPath();
    }

    private static boolean isVideo(String path) {
        MaterialMetaData metaData = new MaterialMetaData(1L, "m", null, false, path, 2, 1, 0);
        return metaData.isVideo();
    }
}
