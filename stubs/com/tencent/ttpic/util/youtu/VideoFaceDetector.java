/*
 * Stands in for the youtu native face engine: a plain stand-in that finds faces by a simple rule
 * on the frame it is handed instead of a trained model.
 * - A face is a run of columns holding bright pixels (luma 128 or more), at least 8 pixels wide
 *   and high; its box is the bounds of those bright pixels.
 * - Holes (dark pixels between bright ones in a row) in the box's lower half are the mouth; holes
 *   in its upper left or upper right quarter are a closed eye.
 * - 90 points: 0-63 on the ellipse in the box (0 right end, 16 bottom, 32 left end, 48 top), 64
 *   the centre, 65 and 66 the mouth's left and right corners, 69 and 77 its top and bottom, the
 *   rest on the mouth's ellipse; all turned by the roll.
 * - Angles in degrees {pitch, yaw, roll}: pitch and yaw from the box centre's offset from the
 *   frame centre (45 at the edge), roll from the tilt between the bright pixels' centres in the
 *   box's left and right halves.
 * - Expressions: winks from the eyes; a nod, head shakes and a brow jump from how the face moved
 *   since the previous frame.
 * - Face values for each face: type 0 the mean luma of its bright pixels (0-1), type 1 the share
 *   of the frame its box covers.
 * Full detection sets how many faces there are; tracking follows at most that many.
 */
package com.tencent.ttpic.util.youtu;

import com.tencent.ttpic.util.FacePointUtils.ExpressionType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoFaceDetector {
    private static final int BRIGHT = 128;
    private static final int MIN_SIZE = 8;

    private volatile List<Face> faces = new ArrayList<>();
    private volatile int detectedCount;
    private volatile float[][] faceValues = new float[0][];

    private static class Face {
        int left, top, right, bottom;
        float pitch, yaw, roll;
        float mouthLeft = Float.MAX_VALUE, mouthRight = -Float.MAX_VALUE;
        float mouthTop = Float.MAX_VALUE, mouthBottom = -Float.MAX_VALUE;
        boolean leftEyeClosed, rightEyeClosed;
        long lumaSum;
        int brightCount;
        final Set<Integer> expressions = new HashSet<>();

        float cx() {
            return (left + right) / 2f;
        }

        float cy() {
            return (top + bottom) / 2f;
        }

        int width() {
            return right - left + 1;
        }

        int height() {
            return bottom - top + 1;
        }
    }

    public void destroy() {
        faces = new ArrayList<>();
        detectedCount = 0;
        faceValues = new float[0][];
    }

    public float getPhotoAngle() {
        List<Face> current = faces;
        return current.isEmpty() ? 0f : current.get(0).roll;
    }

    public boolean detectExpression(int type) {
        for (Face face : faces) {
            if (face.expressions.contains(type)) {
                return true;
            }
        }
        return false;
    }

    public void doDetectFaceProcess(byte[] rgba, int width, int height) {
        track(find(rgba, 4, width, height));
    }

    public void doDetectFaceProcessByY(byte[] y, int width, int height) {
        track(find(y, 1, width, height));
    }

    public void doFaceDetect(byte[] rgba, int width, int height) {
        detectedCount = find(rgba, 4, width, height).size();
    }

    public void doFaceDetectByY(byte[] y, int width, int height) {
        detectedCount = find(y, 1, width, height).size();
    }

    public int getFaceCount() {
        return faces.size();
    }

    public boolean needDetectFace() {
        return faces.isEmpty();
    }

    public float[] getAllPoints(int index) {
        List<Face> current = faces;
        if (index < 0 || index >= current.size()) {
            return new float[0];
        }
        Face face = current.get(index);
        float[] points = new float[180];
        float cx = face.cx(), cy = face.cy();
        for (int i = 0; i < 64; i++) {
            double a = 2 * Math.PI * i / 64;
            set(points, i, cx + face.width() / 2f * (float) Math.cos(a), cy + face.height() / 2f * (float) Math.sin(a));
        }
        set(points, 64, cx, cy);
        float mcx = (face.mouthLeft + face.mouthRight) / 2, mcy = (face.mouthTop + face.mouthBottom) / 2;
        for (int i = 65; i < 90; i++) {
            double a = 2 * Math.PI * (i - 65) / 25;
            set(points, i, mcx + (face.mouthRight - mcx) * (float) Math.cos(a), mcy + (face.mouthBottom - mcy) * (float) Math.sin(a));
        }
        set(points, 65, face.mouthLeft, mcy);
        set(points, 66, face.mouthRight, mcy);
        set(points, 69, mcx, face.mouthTop);
        set(points, 77, mcx, face.mouthBottom);
        double r = Math.toRadians(face.roll);
        float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
        for (int i = 0; i < 180; i += 2) {
            float dx = points[i] - cx, dy = points[i + 1] - cy;
            points[i] = cx + dx * cos - dy * sin;
            points[i + 1] = cy + dx * sin + dy * cos;
        }
        return points;
    }

    public float[] getFaceAngles(int index) {
        List<Face> current = faces;
        if (index < 0 || index >= current.size()) {
            return new float[0];
        }
        Face face = current.get(index);
        return new float[]{face.pitch, face.yaw, face.roll};
    }

    public float getFaceValues(int type, int faceIndex) {
        float[][] values = faceValues;
        if (faceIndex < 0 || faceIndex >= values.length || type < 0 || type >= values[faceIndex].length) {
            return -1f;
        }
        return values[faceIndex][type];
    }

    public void doDetectFaceValueProcess(byte[] data, int rotatedWidth, int rotatedHeight, int rotation) {
        List<Face> found = find(data, 4, rotatedWidth, rotatedHeight);
        float[][] values = new float[found.size()][];
        for (int i = 0; i < values.length; i++) {
            Face face = found.get(i);
            values[i] = new float[]{face.lumaSum / 255f / face.brightCount,
                    face.width() * face.height() / (float) (rotatedWidth * rotatedHeight)};
        }
        faceValues = values;
    }

    private void track(List<Face> found) {
        List<Face> previous = faces;
        List<Face> tracked = new ArrayList<>(found.subList(0, Math.min(found.size(), detectedCount)));
        for (int i = 0; i < tracked.size(); i++) {
            Face face = tracked.get(i);
            if (face.leftEyeClosed != face.rightEyeClosed) {
                face.expressions.add(ExpressionType.WINK.value);
                face.expressions.add(face.leftEyeClosed ? ExpressionType.LEFT_EYE_WINK.value : ExpressionType.WINK2.value);
            }
            if (i < previous.size()) {
                Face last = previous.get(i);
                float dx = Math.abs(face.cx() - last.cx()) / last.width();
                float dy = Math.abs(face.cy() - last.cy()) / last.height();
                if (dy > 0.1f) {
                    face.expressions.add(ExpressionType.NOD.value);
                }
                if (dx > 0.1f) {
                    face.expressions.add(ExpressionType.SHAKE_HEAD.value);
                }
                if (dx > 0.25f) {
                    face.expressions.add(ExpressionType.SHOOK_HEAD.value);
                }
                if (last.top - face.top > 0.1f * last.height() && Math.abs(face.bottom - last.bottom) <= 0.05f * last.height()) {
                    face.expressions.add(ExpressionType.JUMP_EYE_BROW.value);
                }
            }
        }
        faces = tracked;
    }

    private static List<Face> find(byte[] data, int step, int width, int height) {
        List<Face> found = new ArrayList<>();
        if (data == null || width <= 0 || height <= 0 || data.length < width * height * step) {
            return found;
        }
        int[] luma = new int[width * height];
        boolean[] column = new boolean[width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * step;
                luma[y * width + x] = step == 1 ? data[i] & 0xff
                        : ((data[i] & 0xff) * 299 + (data[i + 1] & 0xff) * 587 + (data[i + 2] & 0xff) * 114) / 1000;
                column[x] |= luma[y * width + x] >= BRIGHT;
            }
        }
        for (int x = 0; x < width; ) {
            if (!column[x]) {
                x++;
                continue;
            }
            int start = x;
            while (x < width && column[x]) {
                x++;
            }
            Face face = measure(luma, width, height, start, x - 1);
            if (face != null) {
                found.add(face);
            }
        }
        return found;
    }

    private static Face measure(int[] luma, int width, int height, int left, int right) {
        Face face = new Face();
        face.left = left;
        face.right = right;
        face.top = height;
        face.bottom = -1;
        int mid = (left + right) / 2;
        float[] sumX = new float[2], sumY = new float[2];
        int[] count = new int[2];
        for (int y = 0; y < height; y++) {
            for (int x = left; x <= right; x++) {
                int value = luma[y * width + x];
                if (value >= BRIGHT) {
                    face.top = Math.min(face.top, y);
                    face.bottom = Math.max(face.bottom, y);
                    face.lumaSum += value;
                    face.brightCount++;
                    int half = x <= mid ? 0 : 1;
                    sumX[half] += x;
                    sumY[half] += y;
                    count[half]++;
                }
            }
        }
        if (face.width() < MIN_SIZE || face.height() < MIN_SIZE) {
            return null;
        }
        if (count[0] > 0 && count[1] > 0) {
            face.roll = (float) Math.toDegrees(Math.atan2(sumY[1] / count[1] - sumY[0] / count[0],
                    sumX[1] / count[1] - sumX[0] / count[0]));
        }
        face.yaw = (face.cx() - width / 2f) / (width / 2f) * 45;
        face.pitch = (face.cy() - height / 2f) / (height / 2f) * 45;
        int midY = (face.top + face.bottom) / 2;
        for (int y = face.top; y <= face.bottom; y++) {
            int first = -1, last = -1;
            for (int x = left; x <= right; x++) {
                if (luma[y * width + x] >= BRIGHT) {
                    first = first < 0 ? x : first;
                    last = x;
                }
            }
            for (int x = first + 1; x < last; x++) {
                if (luma[y * width + x] < BRIGHT) {
                    if (y > midY) {
                        face.mouthLeft = Math.min(face.mouthLeft, x);
                        face.mouthRight = Math.max(face.mouthRight, x);
                        face.mouthTop = Math.min(face.mouthTop, y);
                        face.mouthBottom = Math.max(face.mouthBottom, y);
                    } else if (x <= mid) {
                        face.leftEyeClosed = true;
                    } else {
                        face.rightEyeClosed = true;
                    }
                }
            }
        }
        if (face.mouthRight < face.mouthLeft) {
            // No hole: a closed mouth, a third of the face wide, three quarters down.
            face.mouthLeft = face.cx() - face.width() / 6f;
            face.mouthRight = face.cx() + face.width() / 6f;
            face.mouthTop = face.mouthBottom = face.top + face.height() * 0.75f;
        }
        return face;
    }

    private static void set(float[] points, int index, float x, float y) {
        points[index * 2] = x;
        points[index * 2 + 1] = y;
    }
}
