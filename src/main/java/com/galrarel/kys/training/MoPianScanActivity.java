/*
 * Asks for camera permission on each resume, opens the camera onto the surface, and passes each
 * preview frame to a QR reader until one decodes. The first text found is returned as the "result"
 * extra and the screen finishes. If permission is denied or the camera can't open, the screen
 * finishes without setting a result. The camera is released in onPause and reopened on the next
 * resume. The found flag stops processing of any frames that arrive after a hit.
 */
package com.galrarel.kys.training;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.base.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yanzhenjie.permission.AndPermission;

import java.io.IOException;

/**
 * 扫描器械上的二维码：相机预览的每一帧交给zxing识别，识别出的文字作为"result"返回。
 */
public class MoPianScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceHolder holder;
    private Camera camera;
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Set once a code is read. Frames can still arrive before the camera stops, and this flag
     * keeps them from setting the result or finishing a second time.
     */
    private boolean found = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mopian_scan);
        showBack();
        showTitle(R.string.text_scan_equipment);

        holder = ((SurfaceView) findViewById(R.id.sv_scan_preview)).getHolder();
        // surfaceCreated can run before or after openCamera. Both paths call setPreviewDisplay, so
        // the preview is attached by whichever of the two runs second.
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndPermission.with(this)
                .runtime()
                .permission("android.permission.CAMERA")
                .onGranted(data -> openCamera())
                .onDenied(data -> {
                    ToastUtils.showToast(context, R.string.text_scan_no_camera);
                    finish();
                })
                .start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    private void openCamera() {
        // A repeated grant callback, or one that arrives while the screen is finishing, leaves the
        // current state alone.
        if (camera != null || isFinishing()) {
            return;
        }
        try {
            // Camera.open throws RuntimeException when the camera is busy or unavailable, and
            // returns null on a device without a back camera. Both cases end the screen below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            ToastUtils.showToast(context, R.string.text_scan_no_camera);
            finish();
            return;
        }
        // Rotates only the on-screen preview for portrait use. The bytes passed to onPreviewFrame
        // stay in sensor orientation.
        camera.setDisplayOrientation(90);
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before stopping, so no frame reaches onPreviewFrame after
            // release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (found || data == null) {
            return;
        }
        // Reads the preview size on every frame, because decode needs the frame's width and height
        // to interpret the bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            found = true;
            Intent intent = new Intent();
            intent.putExtra("result", text);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 预览帧（NV21，前width*height字节为亮度）中的二维码文字，没有时返回null
     */
    private String decode(byte[] data, int width, int height) {
        try {
            // Uses the whole frame as the crop area (left 0, top 0, full width and height) without
            // mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            // Resets the reader after every attempt, successful or not, so the next frame starts
            // from a clean state.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the preview here only when the camera was opened before the surface existed.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
