/*
 * Writes a bitmap as a full-quality JPEG named by the current millisecond into the public Pictures
 * folder, then has the media scanner index it and reports the outcome in a toast.
 */
package com.caldaria.measurementcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stores a drawn image as a JPEG among the device's pictures and has the media scanner add it, so
 * that the gallery finds it.
 */
public class Save {

    public void SaveImage(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "Measurement_" + System.currentTimeMillis() + ".jpg");
        // The folder is made before the stream opens, as FileOutputStream fails on a missing
        // folder; the result of mkdirs is ignored, so a failure here shows up as the IOException
        // below.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Toast.makeText(context, "The image could not be saved.", Toast.LENGTH_SHORT).show();
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        Toast.makeText(context, "Image saved.", Toast.LENGTH_SHORT).show();
    }
}
