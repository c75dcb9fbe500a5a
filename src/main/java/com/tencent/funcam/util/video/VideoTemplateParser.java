package com.tencent.funcam.util.video;

import com.tencent.funcam.util.AppContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a video material's template: the JSON file "<name>.json" in the material's folder, either
 * bundled ("assets://<folder>") or downloaded (a file path). A template is valid when it lists at
 * least one item in "itemList".
 */
public class VideoTemplateParser {
    private static final String ASSETS_PREFIX = "assets://";

    public static VideoTemplate parseVideoMaterial(String path, String name) {
        VideoTemplate template = new VideoTemplate();
        String fileName = name + ".json";
        InputStream in = null;
        try {
            if (path.startsWith(ASSETS_PREFIX)) {
                in = AppContext.getContext().getAssets()
                        .open(path.substring(ASSETS_PREFIX.length()) + "/" + fileName);
            } else {
                in = new FileInputStream(new File(path, fileName));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            JSONArray items = new JSONObject(out.toString("UTF-8")).optJSONArray("itemList");
            template.itemCount = items == null ? 0 : items.length();
        } catch (IOException | JSONException e) {
            // A missing or malformed template leaves the material invalid.
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return template;
    }

    public static class VideoTemplate {
        int itemCount;

        public boolean isValid() {
            return itemCount > 0;
        }
    }
}
