/*
 * Shows a QR code built from this device's host address and values passed in the launching Intent.
 * onCreate sets the layout and binds the image view. It then encodes the chosen text with ZXing
 * into a bitmap requested at 350 by 350 and puts it on the view.
 */
package com.js.litv.home;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import network.NetworkUtils;

import display.DisplayActivity;

import java.util.HashMap;
import java.util.Map;

public class Activity_QrCode extends DisplayActivity {
    private ImageView qrImageView;
    private void showQrCode() {
        try {
            String hostAndMode = getHost() + "," + getAppMode();
            String modeText = getAppMode().equalsIgnoreCase("9456") ? "http://" + getHost() + ":" +getAppMode() + "/remote" : hostAndMode;
            String qrContent = getRequestType().equalsIgnoreCase("json") ? getAppMode() : modeText;
            qrImageView.setImageBitmap(encodeQrBitmap(qrContent, BarcodeFormat.QR_CODE, 350, 350));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap encodeQrBitmap(String content, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException {
        Bitmap bitmap = null;
        // Empty content skips encoding and returns null.
        if (content.length() != 0) {
            String encoding = null;
            Map<EncodeHintType, Object> hints = new HashMap<>();
            for (int i=0 ;i<content.length(); i++){
                // A char above 255 needs more than one byte per character, so UTF-8 is requested;
                // otherwise no charset hint is given and ZXing uses its default.
                if (content.charAt(i) > 255) {
                    encoding = "UTF-8";
                    break;
                }
            }
            if (encoding != null) {
                hints.put(EncodeHintType.CHARACTER_SET, encoding);
            }
            // Leaves a quiet zone 2 modules wide around the symbol.
            hints.put(EncodeHintType.MARGIN, 2);
            BitMatrix result = new MultiFormatWriter().encode(content, format, desiredWidth, desiredHeight, hints);
            // Size is read back from the matrix rather than assumed equal to the requested size.
            int width = result.getWidth();
            int height = result.getHeight();
            int[] pixels = new int[(width * height)];
            for (int y = 0; y < height; y++) {
                // Pixels are stored row by row, so (x, y) lands at y*width+x; with width 350, (3,
                // 2) is index 703.
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            newBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return newBitmap;
        }
        return bitmap;
    }

    private void bindQrViews() {
        qrImageView = (ImageView) findViewById(R.id.img_qrcode);
    }

    private String getHost() {
        return NetworkUtils.getHostAddress(getApplicationContext());
    }

    private String getAppMode() {
        // Both extras fall back to defaults when their key is absent.
        return getIntent().getExtras().getString("APP_Mode", "9456");
    }

    private String getRequestType() {
        return getIntent().getExtras().getString("type", "other");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        // Views must be bound before showQrCode, which writes into qrImageView.
        bindQrViews();
        showQrCode();
    }
}
