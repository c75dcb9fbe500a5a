package com.tencent.funcam.logic.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PicModelsTest {

    /**
     * Writes a file of the given size in the cache folder and sets its modification time, which
     * PicFileStruct reports as its date.
     */
    private static File file(String name, int size, long modified) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        f.setLastModified(modified);
        return f;
    }

    /**
     * Writes the object and rewinds the parcel to position 0 so the creator reads from the start.
     */
    private static <T> T reparcel(Parcelable p, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void picFileStructComesFromItsPathForms() throws Exception {
        File old = file("old.jpg", 10, 1000000L);
        PicFileStruct fromUri = new PicFileStruct("file://" + old.getAbsolutePath());
        assertEquals(old.getAbsolutePath(), fromUri.getFilePath());
        assertEquals("old.jpg", fromUri.getName());
        assertEquals(1000000L, fromUri.getDate());
        // The URI form and the plain path form of the same file are equal, and their hashes match.
        assertEquals(fromUri, new PicFileStruct(old.getAbsolutePath()));
        assertEquals(fromUri.hashCode(), PicFileStruct.create(old.getAbsolutePath()).hashCode());

        PicFileStruct asset = new PicFileStruct("assets://sample.jpg");
        assertEquals("assets://sample.jpg", asset.getFilePath());
        // An assets path keeps its prefix and has date 0, since there is no file to read a time
        // from.
        assertEquals(0L, asset.getDate());

        try {
            // A folder is rejected with ImageFileNotFoundException, while create returns null for
            // a missing or empty path.
            new PicFileStruct(old.getParent());
            fail("a directory is not a picture");
        } catch (PicFileStruct.ImageFileNotFoundException expected) {
        }
        assertNull(PicFileStruct.create("/no/such/file.jpg"));
        assertNull(PicFileStruct.create(""));

        PicFileStruct newer = PicFileStruct.create(file("new.jpg", 20, 3000000L).getAbsolutePath());
        List<PicFileStruct> list = new ArrayList<>(Arrays.asList(asset, fromUri, newer));
        Collections.sort(list);
        // Sorted newest first by date: 3000000 before 1000000 before the asset's 0.
        assertEquals(Arrays.asList(newer, fromUri, asset), list);

        PicFileStruct described = PicFileStruct.create(old.getAbsolutePath());
        described.setDescription("party");
        // The description takes part in equals, so the same file with a description is not equal.
        assertNotEquals(fromUri, described);
    }

    @Test
    public void picFileStructSurvivesAParcel() throws Exception {
        PicFileStruct pic = PicFileStruct.create(file("clip.mp4", 30, 2000000L).getAbsolutePath());
        // Every optional field gets a value so the round trip through the parcel covers them all.
        pic.setIsVideo(true);
        pic.setStartTime(100);
        pic.setEndTime(900);
        pic.setVoiceOpened(false);
        pic.setDescription("clip");
        pic.getExtraData().put("filter", "mono");
        PoiData poi = new PoiData();
        poi.latitude = 22.5;
        poi.longitude = 113.9;
        poi.name = "Shenzhen";
        pic.setGpsInfo(poi);

        PicFileStruct back = reparcel(pic, PicFileStruct.CREATOR);
        assertEquals(pic, back);
        assertTrue(back.isVideo());
        assertEquals(900, back.getEndTime());
        assertEquals(false, back.isVoiceOpened());
        assertEquals("mono", back.getExtraData().get("filter"));
        // Compared with delta 0, so the longitude has to come back exact.
        assertEquals(113.9, back.getGpsInfo().longitude, 0);
        assertEquals("Shenzhen", back.getGpsInfo().name);

        pic.setGpsInfo(null);
        // A missing GPS entry also comes back as null.
        assertNull(reparcel(pic, PicFileStruct.CREATOR).getGpsInfo());
    }

    @Test
    public void opDataFlagButtonSurvivesAParcelWithItsExtraFlag() {
        OpDataFlagButton op = new OpDataFlagButton("item1", "btn2", "new", "1500000000", 1);
        op.extraFlag = 7;
        OpDataFlagButton back = reparcel(op, OpDataFlagButton.CREATOR);
        // Equality and hash hold across the parcel, and extraFlag, set outside the constructor, is
        // carried too.
        assertEquals(op, back);
        assertEquals(op.hashCode(), back.hashCode());
        assertEquals(7, back.extraFlag);
        // Only the last constructor argument differs, 1 against 0, and that is enough to make the
        // objects unequal.
        assertNotEquals(op, new OpDataFlagButton("item1", "btn2", "new", "1500000000", 0));
    }
}
