/*
 * Debug overlay that draws only when DebugConfig.showDebugInfo is set. It shows an fps value, the
 * current frequency of each CPU core read from sysfs, corner markers and numbered points. The
 * points are scaled from a source frame size into the view. onDraw reads the fields fps,
 * sourceWidth, sourceHeight, facePoints and floatPoints. It rereads the CPU files on every frame,
 * so each draw does file I/O for each core found.
 */
package com.tencent.funcam.camerasdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.funcam.common.config.DebugConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 人脸检测结果实时显示
 */
public class FaceShapeTestView extends View {
    private float sourceWidth;
    private float sourceHeight;
    private int[] facePoints;
    private float[] floatPoints;
    private int fps;
    private Paint textPaint;
    private Paint fillPaint;

    private final ArrayList<String> cpuFrequencies = new ArrayList<String>(10);

    public FaceShapeTestView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        fillPaint = new Paint();
        textPaint = new Paint();
        initPaints();
    }

    /**
     * Static weak handle set to the most recently constructed instance in initPaints, so it does
     * not keep a view alive. getInstance returns null before any view exists or once the view is
     * collected.
     */
    private static WeakReference<FaceShapeTestView> instanceRef;

    private static FaceShapeTestView getInstance() {
        return instanceRef == null ? null : instanceRef.get();
    }

    private void initPaints() {
        instanceRef = new WeakReference<FaceShapeTestView>(this);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.BLUE);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.RED);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(20);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (!DebugConfig.showDebugInfo) return;
        // 在左上角实时输出
        canvas.drawText(fps + " fps", 50, 50, textPaint);
        // The list is cleared and refilled on every draw, so each frame shows the frequencies read
        // at that moment.
        readCpuFrequencies();
        for (int i = 0; i < cpuFrequencies.size(); i++) {
            canvas.drawText(cpuFrequencies.get(i), 50, 100 + i * 50, textPaint);
        }
        // Radius-10 circles centred on the four corners; only a quarter of each falls inside the
        // view, which marks its bounds.
        int pad = 10;
        canvas.drawCircle(0, 0, pad, textPaint);
        canvas.drawCircle(getWidth(), 0, pad, textPaint);
        canvas.drawCircle(getWidth(), getHeight(), pad, textPaint);
        canvas.drawCircle(0, getHeight(), pad, textPaint);

        // Without a positive source size the scale factors below would divide by zero or go
        // negative, so no points are drawn.
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            return;
        }
        // Points are in source-frame pixels: with a 720-wide source in a 1080-wide view, each x is
        // multiplied by 1.5.
        float xScaleRate = getWidth() / sourceWidth;
        float yScaleRate = getHeight() / sourceHeight;

        // Arrays are read as x,y pairs, and an odd length skips the whole array. The label is the
        // pair index: after reading elements 0 and 1, i is 2, so the label is 2/2-1 = 0.
        if (facePoints != null && facePoints.length % 2 == 0) {
            for (int i = 0; i < facePoints.length; ) {
                int x = facePoints[i++];
                int y = facePoints[i++];
                canvas.drawCircle(x * xScaleRate, y * yScaleRate, 5, fillPaint);
                canvas.drawText((i / 2 - 1) + "", x * xScaleRate, y * yScaleRate, textPaint);
            }
        }
        if (floatPoints != null && floatPoints.length % 2 == 0) {
            for (int i = 0; i < floatPoints.length; ) {
                float x = floatPoints[i++];
                float y = floatPoints[i++];
                canvas.drawCircle(x * xScaleRate, y * yScaleRate, 5, fillPaint);
                canvas.drawText((i / 2 - 1) + "", x * xScaleRate, y * yScaleRate, textPaint);
            }
        }
    }

    /**
     * 获取cpu频率信息，纯调试功能
     */
    private void readCpuFrequencies() {
        cpuFrequencies.clear();
        File cpuDir = new File("/sys/devices/system/cpu/");
        if (!cpuDir.isDirectory()) {
            return;
        }
        File[] cpuInfoFiles = cpuDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file == null) {
                    return false;
                }
                // Accepts only directories whose names have four characters and start with cpu,
                // such as cpu0 to cpu9. Longer names such as cpu10 or cpufreq are left out.
                if (file.isDirectory() && file.getName().length() == 4 && file.getName().startsWith("cpu")) {
                    return true;
                }
                return false;
            }
        });
        if (cpuInfoFiles == null) {
            return;
        }
        for (File cpuInfoDir : cpuInfoFiles) {
            // Cores without a readable scaling_cur_freq file are skipped and add no line.
            File cpuInfo = new File(cpuInfoDir.getAbsolutePath() + File.separator + "cpufreq/scaling_cur_freq");
            if (!cpuInfo.exists() || cpuInfo.isDirectory()) {
                continue;
            }
            BufferedReader reader = null;
            FileReader fr = null;
            try {
                fr = new FileReader(cpuInfo.getAbsolutePath());
                reader = new BufferedReader(fr);
                String curFrequency = reader.readLine();
                // Only the first line is kept, and an empty read adds nothing.
                if (!TextUtils.isEmpty(curFrequency)) {
                    cpuFrequencies.add(curFrequency);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both readers are closed with close failures ignored, so one failing file does
                // not stop the loop over the other cores.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }
}
