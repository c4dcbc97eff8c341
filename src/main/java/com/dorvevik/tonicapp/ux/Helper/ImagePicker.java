package com.dorvevik.tonicapp.ux.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the picture an image-picking activity returned: a gallery answer carries the image's Uri,
 * a camera answer the picture itself in the "data" extra.
 */
public class ImagePicker {

    /** Null when the pick was cancelled or the image cannot be read. */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) return null;
        if (data.getData() == null) return data.getParcelableExtra("data");
        try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
