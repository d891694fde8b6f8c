/*
 * Scans a barcode from the camera preview and returns its text as the "code" extra with RESULT_OK.
 * The camera opens in onResume and is released in onPause, and the preview starts once both camera
 * and surface exist. A preview frame goes to a DecodeTask only when no decode is running, so
 * frames are decoded one at a time. A failed frame shows a message and lets the next frame
 * through; the first success closes the activity.
 */
package com.welritra.redwine.ZXing.Scanning;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.welritra.redwine.R;

import java.io.IOException;

/**
 * 扫描二维码：识别成功后以 extra "code" 返回扫描内容
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private TextView txtResult;
    private Camera camera;
    /** 预览画面的 surface，创建之前为 null */
    private SurfaceHolder holder;
    private AsyncTaskExecInterface taskExec;
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();
    /** 正在识别一帧时，后来的帧不再识别 */
    private boolean decoding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        txtResult = (TextView) findViewById(R.id.txtResult);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
        taskExec = new AsyncTaskExecManager().build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so frames decode again after a pause, even if a task was still running when the
        // camera was released.
        decoding = false;
        camera = new DefaultOpenCameraInterface().open();
        if (camera != null) {
            camera.setPreviewCallback(this);
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is removed before release, so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        // Called from both onResume and surfaceCreated, because either may come first; only the
        // later call finds both set.
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            txtResult.setText("无法打开相机预览");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Later startPreview calls return early until a new surface exists.
        this.holder = null;
    }

    /** 预览帧（NV21）以亮度平面开头，识别只用它 */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that arrive while a decode runs are dropped, not queued.
        if (decoding) {
            return;
        }
        decoding = true;
        // The size is read for each frame so the luminance source matches the frame's dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        taskExec.execute(new DecodeTask(size.width, size.height), data);
    }

    /**
     * 识别成功：解析内容并返回给调用页面
     */
    private void handleDecode(Result rawResult) {
        ParsedResult parsedResult = ResultParser.parseResult(rawResult);
        CharSequence contents = new ResultHandler(parsedResult).getDisplayContents();
        Intent intent = new Intent();
        // The extra holds ResultHandler's display form of the parsed content, not rawResult's
        // text.
        intent.putExtra("code", contents.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    private class DecodeTask extends AsyncTask<byte[], Void, Result> {

        private final int width;
        private final int height;

        DecodeTask(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected Result doInBackground(byte[]... frames) {
            // Uses the whole frame: the crop starts at 0,0 with full width and height, and false
            // leaves it unmirrored. Only the leading width*height bytes, the luminance plane, are
            // read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frames[0], width,
                    height, 0, 0, width, height, false);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                // The reader is shared by all tasks. reset in finally clears its per-decode state
                // even when decoding fails.
                return multiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // A ReaderException, such as finding no code or a code that fails its checks,
                // counts as a miss.
                return null;
            } finally {
                multiFormatReader.reset();
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            // onPostExecute runs on the main thread after the decode, so the next preview frame
            // may start a new DecodeTask.
            decoding = false;
            if (result != null) {
                handleDecode(result);
            } else {
                txtResult.setText("未识别到二维码，请对准后重试");
            }
        }
    }
}
