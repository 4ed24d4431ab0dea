// Stand-in for uCrop's UCropActivity (com.yalantis.ucrop, not served by any registry): crops
// without a screen. It decodes the source URI (ContentResolver + BitmapFactory, sampled down so the
// longer side stays within 4096 px), cuts the largest centred area with the requested aspect ratio
// (the whole image when none was requested), writes it as JPEG at the requested quality (90 when
// none) to the destination URI (a file URI directly, any other through the ContentResolver) and
// finishes with RESULT_OK and the destination for UCrop.getOutput; on any failure it finishes with
// UCrop.RESULT_ERROR and the Throwable for UCrop.getError.
// The app's manifest declares it: <activity android:name="com.yalantis.ucrop.UCropActivity"/>.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    private static final int DEFAULT_COMPRESSION_QUALITY = 90;
    private static final int MAX_DECODED_SIDE = 4096;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri destination = request.getParcelableExtra(UCrop.EXTRA_DESTINATION_URI);
        try {
            Bitmap source = decode(request.getParcelableExtra(UCrop.EXTRA_SOURCE_URI));
            Bitmap cropped = cropCentre(source,
                    request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0),
                    request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0));
            int quality = request.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, DEFAULT_COMPRESSION_QUALITY);
            // A file destination (what the app passes) is written directly, as uCrop does; other
            // schemes go through the ContentResolver.
            try (OutputStream out = ContentResolver.SCHEME_FILE.equals(destination.getScheme())
                    ? new FileOutputStream(destination.getPath())
                    : getContentResolver().openOutputStream(destination)) {
                if (out == null || !cropped.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                    throw new IOException("Could not write the cropped image to " + destination);
                }
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception | OutOfMemoryError e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private Bitmap decode(Uri source) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODED_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Not a decodable image: " + source);
        }
        return bitmap;
    }

    private static Bitmap cropCentre(Bitmap source, float ratioX, float ratioY) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (ratioX <= 0 || ratioY <= 0) {
            return source;
        }
        int cropWidth = width;
        int cropHeight = Math.round(width * ratioY / ratioX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height * ratioX / ratioY);
        }
        cropWidth = Math.max(1, Math.min(cropWidth, width));
        cropHeight = Math.max(1, Math.min(cropHeight, height));
        return Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }
}
