// Stand-in for Android-Image-Cropper's CropImageActivity: picks an image, centre-crops it to the requested aspect and size, and returns the saved file's Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The picker runs only on first creation; onActivityResult then decodes the chosen image, trims
 * the padding, centre-crops to the aspect ratio, shrinks it to fit the requested size and writes a
 * JPEG. Any exception ends with the error code and the exception as an extra.
 */
public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        try {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            fail(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            crop(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void crop(Uri source) {
        Intent options = getIntent();
        int requestedWidth = options.getIntExtra(CropImage.EXTRA_REQUESTED_WIDTH, 0);
        int requestedHeight = options.getIntExtra(CropImage.EXTRA_REQUESTED_HEIGHT, 0);
        int aspectX = options.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        int aspectY = options.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        float padding = options.getFloatExtra(CropImage.EXTRA_PADDING_RATIO, 0f);
        try {
            Bitmap image = decode(source, requestedWidth, requestedHeight);
            int left = Math.round(image.getWidth() * padding);
            int top = Math.round(image.getHeight() * padding);
            int width = Math.max(1, image.getWidth() - 2 * left);
            int height = Math.max(1, image.getHeight() - 2 * top);
            // The library lets the user move the crop window, but here the largest centred
            // rectangle of the ratio is taken. For example, a 1000x600 image at 1:1 becomes 600
            // wide, with left moved by 200.
            if (aspectX > 0 && aspectY > 0) {
                if ((long) width * aspectY > (long) height * aspectX) {
                    int cropped = Math.max(1, height * aspectX / aspectY);
                    left += (width - cropped) / 2;
                    width = cropped;
                } else {
                    int cropped = Math.max(1, width * aspectY / aspectX);
                    top += (height - cropped) / 2;
                    height = cropped;
                }
            }
            Bitmap result = Bitmap.createBitmap(image, left, top, width, height);
            if (requestedWidth > 0 && requestedHeight > 0 && (width > requestedWidth || height > requestedHeight)) {
                float scale = Math.min((float) requestedWidth / width, (float) requestedHeight / height);
                result = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(width * scale)),
                        Math.max(1, Math.round(height * scale)), true);
            }
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(file);
            try {
                result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file)));
            finish();
        } catch (Exception e) {
            fail(e);
        }
    }

    // Decodes at the largest power-of-two reduction that still covers the requested size.
    private Bitmap decode(Uri source, int requestedWidth, int requestedHeight) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(source);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (requestedWidth > 0 && requestedHeight > 0
                && bounds.outWidth / (options.inSampleSize * 2) >= requestedWidth
                && bounds.outHeight / (options.inSampleSize * 2) >= requestedHeight) {
            options.inSampleSize *= 2;
        }
        in = getContentResolver().openInputStream(source);
        try {
            Bitmap image = BitmapFactory.decodeStream(in, null, options);
            if (image == null) {
                throw new IOException("Not an image: " + source);
            }
            return image;
        } finally {
            in.close();
        }
    }

    private void fail(Exception error) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, error));
        finish();
    }
}
