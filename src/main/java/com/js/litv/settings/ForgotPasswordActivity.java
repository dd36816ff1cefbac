/*
 * Shows a screen with a back button and a QR code image that is built locally with ZXing from a
 * fixed link on every resume. createQrBitmap turns a string into a black-and-white bitmap.
 * onCreate must run first, because onResume uses the views it looks up.
 */
package com.js.litv.settings;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.js.litv.home.R;
import com.normedex.lib.utils.Log;

import display.DisplayActivity;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordActivity extends DisplayActivity {

    private Button backButton;

    private ImageView qrCodeView;

    /**
     * Encodes url in the given format and returns an ARGB_8888 bitmap, black for set modules and
     * white elsewhere. It returns null for an empty string, and a WriterException from ZXing
     * propagates to the caller.
     */
    public static Bitmap createQrBitmap(final String url, final BarcodeFormat format,
                                        final int w, final int h) throws WriterException {
        if (url.length() == 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // The character set hint is added only when some char is above 255, outside the Latin-1
        // range; Latin-1-only text is left to the writer's default encoding.
        String encoding = null;
        for (int i = 0; i < url.length(); i++) {
            if (url.charAt(i) > 255) {
                encoding = "UTF-8";
                break;
            }
        }
        if (encoding != null) {
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        // A margin of 1 keeps a one-module quiet zone around the code.
        hints.put(EncodeHintType.MARGIN, 1);

        BitMatrix result = new MultiFormatWriter().encode(url, format, w, h, hints);
        // The matrix size is read back instead of reusing w and h, since the writer may return a
        // size other than the one requested.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are row-major: pixel (x, y) lives at y * width + x, so (3, 2) in a 202-wide
            // image is index 407.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("ForgotPasswordActivity", "onCreate");
        setContentView(R.layout.activity_setting_forgot_password);

        qrCodeView = (ImageView) findViewById(R.id.img_qrcode_body);
        backButton = (Button) findViewById(R.id.btn_left_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Focus goes to the back button so remote-control key input lands on it.
        backButton.requestFocus();

        // The code is regenerated on each resume; an encoding failure only prints the stack trace
        // and leaves the image view as it was.
        try{
            String url = "https://sms.media.example/wqoQb";
            Bitmap bitmap = createQrBitmap(url, BarcodeFormat.QR_CODE, 202, 202);
            qrCodeView.setImageBitmap(bitmap);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
    }
}
