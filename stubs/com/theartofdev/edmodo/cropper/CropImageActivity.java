// Part of the stand-in for the image cropper: started with no image it first opens the pick
// chooser; it shows the image, lets the user drag a rectangle over it (the whole image until then)
// and, on Crop, writes that part to a file in the cache and hands back its uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity implements View.OnTouchListener {

    private Bitmap image;
    private Bitmap preview;
    private ImageView view;
    private final RectF area = new RectF();
    private final Paint outline = new Paint();
    private float startX;
    private float startY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        // With no source it opens the chooser at once, unlike the library's activity, which first
        // asks for the camera permission where needed and, with a source, for storage.
        if (source == null) {
            CropImage.startPickImageActivity(this);
        } else {
            show(source);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            show(CropImage.getPickImageResultUri(this, data));
        } else {
            finish();
        }
    }

    private void show(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            image = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) { // unreadable, refused or none
            image = null;
        }
        if (image == null) {
            // An unreadable image ends it with no result, where the library's activity returns
            // result code 204 with the error.
            finish();
            return;
        }
        preview = image.copy(Bitmap.Config.ARGB_8888, true);
        outline.setStyle(Paint.Style.STROKE);
        outline.setColor(Color.YELLOW);
        outline.setStrokeWidth(Math.max(2, image.getWidth() / 100f));
        view = new ImageView(this);
        view.setImageBitmap(preview);
        view.setOnTouchListener(this);
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(crop);
        layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // from view coordinates to the image's, kept inside the image
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        view.getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        float x = Math.max(0, Math.min(image.getWidth(), point[0]));
        float y = Math.max(0, Math.min(image.getHeight(), point[1]));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startX = x;
            startY = y;
        } else {
            area.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
            Canvas canvas = new Canvas(preview);
            canvas.drawBitmap(image, 0, 0, null);
            canvas.drawRect(area, outline);
            view.invalidate();
        }
        return true;
    }

    private void crop() {
        Rect part = new Rect();
        area.round(part);
        if (part.isEmpty()) {
            part.set(0, 0, image.getWidth(), image.getHeight());
        }
        // A PNG under one fixed name, each crop replacing the last, unlike the library's default
        // of a new JPEG temp file.
        Uri cropped = CropImage.cache(this,
                Bitmap.createBitmap(image, part.left, part.top, part.width(), part.height()), "cropped.png");
        if (cropped != null) {
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, cropped));
        }
        finish();
    }
}
