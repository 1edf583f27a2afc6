/*
 * Robolectric tests for the scanner activity opened for a result. start launches it from a plain
 * activity, fires surfaceCreated on the fake preview holder and reads the camera from the camera
 * manager by reflection; frame builds NV21 preview frames that are fed to the camera's preview
 * callback. One test checks that a blank frame leaves the scanner open and a QR frame returns the
 * decoded text with SCAN_SUCCESS; the other checks that a click on capture_mask_left or five idle
 * minutes close it with RESULT_CANCELED.
 */
package com.lorrovik.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorrovik.capture.test.CaptureActivity;
import com.telvefen.sdls.TestApp;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Both are replaced on each call to start.
     */
    private CaptureActivity scanner;
    private Camera camera;

    /** A caller starts the scanner for a result; its preview surface appears and the camera opens. */
    private void start() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        caller.startActivityForResult(new Intent(caller, CaptureActivity.class), 7);
        // Robolectric records the started intent instead of launching it, so it is fetched back
        // and used to build the scanner.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        // resolveActivity gives null when the manifest lacks the activity, failing here with that
        // message.
        assertNotNull("declared in the manifest", caller.getPackageManager().resolveActivity(intent, 0));
        scanner = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        SurfaceView preview = scanner.findViewById(R.id.scan_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder creates no surface by itself; calling each surfaceCreated is what the
        // test relies on to have the camera opened.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        // camera is a private field, so it is read by reflection.
        camera = ReflectionHelpers.getField(scanner.getCameraManager(), "camera");
        assertNotNull(camera);
    }

    /**
     * A white landscape NV21 preview frame (as the camera gives it); with text, a QR code in the middle of the
     * picture the portrait screen shows, well inside the crop frame.
     */
    private byte[] frame(String text) throws Exception {
        Point size = scanner.getCameraManager().getCameraResolution();
        int w = size.x, h = size.y; // on the portrait screen the frame is h wide and w tall
        // NV21 is a full luma plane plus half as many chroma bytes, hence w * h * 3 / 2; filling
        // with 0xff makes the luma plane white.
        byte[] f = new byte[w * h * 3 / 2];
        Arrays.fill(f, (byte) 0xff);
        if (text != null) {
            // side is half the portrait width and left, top centre it, e.g. resolution 1280×720
            // gives side 360, left 180, top 460.
            int side = h / 2, left = (h - side) / 2, top = (w - side) / 2;
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < qr.getHeight(); y++) {
                for (int x = 0; x < qr.getWidth(); x++) {
                    if (qr.get(x, y)) { // screen (px, py) is frame (py, h - 1 - px)
                        // Index is column + row * w in the landscape frame, and only luma bytes
                        // are blackened; e.g. h 720, px 180 → row 539.
                        f[(top + y) + (h - 1 - (left + x)) * w] = 0;
                    }
                }
            }
        }
        return f;
    }

    @Test
    public void qrCodeInTheFrameGoesBackToTheCaller() throws Exception {
        start();
        // A frame without a code comes first, testing the miss before the hit.
        shadowOf(camera).invokePreviewCallback(frame(null));
        // nothing found: it asks for the next frame and stays open
        assertTrue(TestApp.until(() -> ReflectionHelpers.getField(scanner.getCameraManager(), "previewHandler") != null));
        assertFalse(scanner.isFinishing());
        // No result has been set yet, so the default RESULT_CANCELED is still reported.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());

        shadowOf(camera).invokePreviewCallback(frame("https://portal.example/lawyer/11101200810001"));
        // The scanner finishes on its own after a successful decode.
        assertTrue(TestApp.until(scanner::isFinishing));
        assertEquals(ScanActivity.SCAN_SUCCESS, shadowOf(scanner).getResultCode());
        // The decoded text comes back unchanged under the extra "resultstrding".
        assertEquals("https://portal.example/lawyer/11101200810001",
                shadowOf(scanner).getResultIntent().getStringExtra("resultstrding"));
    }

    @Test
    public void backOrFiveIdleMinutesCloseWithoutResult() throws Exception {
        start();
        // The click finishes at once, with no result intent.
        scanner.findViewById(R.id.capture_mask_left).performClick();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertNull(shadowOf(scanner).getResultIntent());

        // A fresh scanner is started for the timeout case.
        start();
        // idleFor advances the main looper's clock: open after four minutes, finished after one
        // more, which pins the timeout between four and five minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertFalse(scanner.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }
}
