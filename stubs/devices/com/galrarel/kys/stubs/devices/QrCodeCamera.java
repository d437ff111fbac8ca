// Stand-in for the phone's camera (test scope) looking at a QR code: it declares a back camera to Robolectric and,
// once a screen has opened it and started the preview, hands that screen's preview callback (through Robolectric's
// camera shadow) one NV21 frame of the preview's size showing the QR code of the given text, drawn with zxing.
package com.galrarel.kys.stubs.devices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

public class QrCodeCamera {

    public QrCodeCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * Points the camera that the screen holds (its Camera field) at a QR code of text. Returns false when the
     * screen has no camera open or its preview is not running.
     */
    public boolean show(Activity screen, String text) {
        Camera camera = openedCamera(screen);
        if (camera == null || !shadowOf(camera).isPreviewing()) {
            return false;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
        return true;
    }

    /** An NV21 frame: white, with the QR code in the middle (Y plane), then neutral chroma. */
    static byte[] frame(String text, int width, int height) {
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean inCode = x >= left && x < left + side && y >= top && y < top + side;
                boolean dark = inCode && matrix.get(x - left, y - top);
                frame[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }

    private static Camera openedCamera(Activity screen) {
        for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() == Camera.class) {
                    try {
                        field.setAccessible(true);
                        return (Camera) field.get(screen);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return null;
    }
}
