/*
 * Runs one screen that loads an image through the cropper library, copies it into a mutable bitmap
 * with its own canvas, and lets the user draw freehand strokes, straight lines, rectangles and
 * circles, or place text on it. onCreate wires the tool buttons. Each tool first opens a settings
 * dialog that rebuilds the shared paint, then installs a touch listener on the image view that
 * turns view coordinates into bitmap coordinates and draws on the canvas. Text is added as a
 * draggable TextView and is only stamped onto the bitmap when confirmed from the options menu. No
 * drawing can happen until onActivityResult has built bitmapMaster and canvasMaster from the crop
 * result. The menu also shares, saves or reloads the image.
 */
package com.caldaria.measurementcamera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * A long press on the picture goes to onLongClick, which shares the cropped image.
 */
public class Measurement extends AppCompatActivity implements
        View.OnLongClickListener {

    /**
     * Holds the picked image while the read permission is requested in onActivityResult, so
     * onRequestPermissionsResult can pass it to croprequest once that permission is granted.
     */
    Uri mCropImageUri = null; // Necessary for requesting permission of storage
    private ImageView img;
    private Button btnText;
    private Button btnfigure;
    private Button btnoptionLine;
    private LinearLayout lineoptions;
    private LinearLayout figureoptions;
    private Button btnDraw;
    private Button btnLine;
    private Button btnRec;
    private Button btnCircle;
    /**
     * The one Paint used for every stroke, shape and confirmed text. The settings dialogs replace
     * it when Create is pressed, and the text confirm step changes its style and colour in place.
     */
    private Paint paintDraw;
    /**
     * Mutable copy of the cropped image that all drawing goes into. It is null until a crop result
     * is decoded, and every tool and share path checks it for null to decide whether an image is
     * loaded.
     */
    private Bitmap bitmapMaster;
    /**
     * Uri of the last crop result. Long-press sharing sends this uri, so it carries the cropped
     * file rather than what was drawn on top of it.
     */
    private Uri source = null;
    /**
     * A value of -1 marks an empty slot in the two-tap state machine in draw(). All four fields
     * are reset to -1 after each completed pair.
     */
    float firstX = -1;
    float firstY = -1;
    float lastX = -1;
    float lastY = -1;
    /**
     * Previous touch point for freehand drawing, so each move draws a segment from the last point
     * to the new one.
     */
    int prvX;
    int prvY;
    /**
     * Created over bitmapMaster in onActivityResult. Every draw helper writes through it, so
     * calling one before an image is loaded would have no canvas.
     */
    Canvas canvasMaster;
    private ViewGroup rootLayout; // Relative Layout
    /**
     * Offset between the finger's raw screen position and the dragged text's margins, taken on
     * touch-down so the text keeps the same grab point while it moves.
     */
    private int xDelta;
    private int yDelta;
    /**
     * Confirm and discard menu items, found in onCreateOptionsMenu. They are shown only while
     * placed text is waiting for confirmation.
     */
    private MenuItem icon_ok;
    private MenuItem icon_not_ok;
    private Intent myShareIntent;
    /**
     * Defaults until a seek bar changes them. Both values are read only when a dialog's Create
     * button is pressed, or for linesize also in InitializationValuesLayout.
     */
    int textsize = 70;
    int linesize = 30;
    private AdView mAdView;
    RadioGroup radioGroup ;
    RadioGroup radioGroupfigure;
    RadioButton radioButton ;
    RadioButton radioButtonFigure;
    TextView putdata = null;
    private String text;
    /**
     * True from the moment text is created until it is confirmed or discarded. While it is set,
     * every tool button shows a toast instead of acting.
     */
    private boolean askconfirmText = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views and paint must be bound before any listener is set. bitmapMaster is
        // still null here, so getImageUri returns null and the crop flow starts without a
        // preselected image.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement);
        checkReadExternalStoragePermission();
        InitializationValuesLayout();
        source = getImageUri(bitmapMaster);
        croprequest(source);

        // Every tool button below uses the same two guards: with no image it asks for one, and
        // with text awaiting confirmation it asks the user to confirm first.
        btnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bitmapMaster == null) {
                    Toast.makeText(Measurement.this, "You need to upload an image.",
                            Toast.LENGTH_SHORT).show();
                } else if (askconfirmText) {
                    Toast.makeText(Measurement.this,"You need to confirm the text through the icon in the header.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Both option rows are hidden before the text dialog opens, so no row is left
                    // showing behind the placed text.
                    figureoptions.setVisibility(View.INVISIBLE);
                    lineoptions.setVisibility(View.INVISIBLE);
                    addtext();
                }
            }
        });
        // Shows the line tool row and hides the shape row, so at most one of the two rows is
        // visible.
        btnoptionLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bitmapMaster == null) {
                    Toast.makeText(Measurement.this, "You need to upload an image.",
                            Toast.LENGTH_SHORT).show();
                } else if (askconfirmText) {
                    Toast.makeText(Measurement.this,"You need to confirm the text through the icon in the header.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    figureoptions.setVisibility(View.INVISIBLE);
                    lineoptions.setVisibility(View.VISIBLE);
                }
            }
        });
        btnfigure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bitmapMaster == null) {
                    Toast.makeText(Measurement.this, "You need to upload an image.",
                            Toast.LENGTH_SHORT).show();
                } else if (askconfirmText) {
                    Toast.makeText(Measurement.this,"You need to confirm the text through the icon in the header.",
                            Toast.LENGTH_SHORT).show();
                } else {

                    lineoptions.setVisibility(View.INVISIBLE);
                    figureoptions.setVisibility(View.VISIBLE);
                }
            }
        });
        btnDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bitmapMaster == null) {
                    Toast.makeText(Measurement.this, "You need to upload an image.",
                            Toast.LENGTH_SHORT).show();
                } else if (askconfirmText) {
                    Toast.makeText(Measurement.this,"You need to confirm the text through the icon in the header.",
                            Toast.LENGTH_SHORT).show();
                } else {

                    // dialog.show() does not block, so the freehand listener is installed at once.
                    // paintDraw changes only when the dialog's Create button is pressed.
                    settingsLine();
                    drawFree();
                }
            }
        });
        btnLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bitmapMaster == null) {
                    Toast.makeText(Measurement.this, "You need to upload an image.",
                            Toast.LENGTH_SHORT).show();
                } else if (askconfirmText) {
                    Toast.makeText(Measurement.this,"You need to confirm the text through the icon in the header.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Measurement.this, "Click the starting point and then click the ending point.",
                            Toast.LENGTH_SHORT).show();
                    settingsLine();
                    // The figure code picks the helper in draw(): 1 is a straight line, 2 a
                    // rectangle, 3 a circle.
                    draw(1);
                }
            }
        });
        btnRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bitmapMaster == null) {
                    Toast.makeText(Measurement.this, "You need to upload an image.",
                            Toast.LENGTH_SHORT).show();
                } else if (askconfirmText) {
                    Toast.makeText(Measurement.this,"You need to confirm the text through the icon in the header.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Measurement.this, "Enter the 2 vertices of the rectangle.",
                            Toast.LENGTH_SHORT).show();
                    // Rectangles and circles use the figure dialog, which adds the
                    // solid/transparent fill choice that lines do not have.
                    settingsFigure();
                    draw(2);
                }
            }
        });
        btnCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bitmapMaster == null) {
                    Toast.makeText(Measurement.this, "You need to upload an image.",
                            Toast.LENGTH_SHORT).show();
                } else if (askconfirmText) {
                    Toast.makeText(Measurement.this,"You need to confirm the text through the icon in the header.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Measurement.this, "Enter the center and then the radius of the circle.",
                            Toast.LENGTH_SHORT).show();
                    settingsFigure();
                    draw(3);
                }
            }
        });
    }


    /**
     * Binds the views, builds the default paint (white, anti-aliased stroke of width linesize) and
     * shows MainActivity's interstitial ad if it has loaded. Runs from onCreate and again from the
     * reload menu item, which sets img to null first and relies on this method to bind it again.
     */
    private void InitializationValuesLayout(){


        rootLayout = findViewById(R.id.view_root);

        lineoptions = findViewById(R.id.line_selection);

        figureoptions = findViewById(R.id.area_selection);

        img = findViewById(R.id.picture);
        // Registers this activity as the long-click handler, which routes a long press on the
        // picture to onLongClick.
        img.setOnLongClickListener(this);
        btnText = findViewById(R.id.btntext);
        btnoptionLine = findViewById(R.id.btnline);
        btnfigure = findViewById(R.id.btnshape);
        btnDraw = findViewById(R.id.drawfree);
        btnLine = findViewById(R.id.line);
        btnCircle = findViewById(R.id.drawcircle);
        btnRec = findViewById(R.id.drawreclangle);
        paintDraw = new Paint();
        paintDraw.setStyle(Paint.Style.STROKE);
        paintDraw.setAntiAlias(true);
        paintDraw.setColor(Color.WHITE);
        paintDraw.setStrokeWidth(linesize);
        if (MainActivity.mInterstitialAd.isLoaded())
            MainActivity.mInterstitialAd.show();


    }
    /**
     * Shows the confirm and discard icons while text is pending; setVisibleTopFalse hides them
     * again after either choice.
     */
    private void setVisibleTopTrue(){

        icon_ok.setVisible(true);
        icon_not_ok.setVisible(true);
    }
    private void setVisibleTopFalse(){

        icon_ok.setVisible(false);
        icon_not_ok.setVisible(false);
    }
    /**
     * Opens the note dialog. A fresh TextView is built each time and added to the root layout only
     * when Create is pressed with non-empty text. It then becomes draggable and the pending flag
     * is set, but nothing reaches the bitmap until the confirm menu item draws it.
     */
    private void addtext(){
        final RelativeLayout rootView = findViewById(R.id.view_root);
        putdata = new TextView(this);
        // The 100-pixel padding sits inside the view's bounds. The confirm step adds 120 to the
        // view's left and top to place the drawn text near where the visible text appears.
        putdata.setPadding(100,100,100,100);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        final View mView = getLayoutInflater().inflate(R.layout.activity_add_note, null);
        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        mAdView = mView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load ads into Banner Ads
        mAdView.loadAd(adRequest);
        SeekBar seek_bar = mView.findViewById(R.id.seekBar);
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {


                   // Only stored here. It is applied to paintDraw when Create is pressed, and the
                   // on-screen TextView keeps its own default size.
                   textsize = i;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        radioGroup = mView.findViewById(R.id.radiogroup);
        Button create = mView.findViewById(R.id.btn_create);
        Button cancel = mView.findViewById(R.id.btn_cancel);
        final EditText note = mView.findViewById(R.id.note);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no radio button checked, the returned id is -1 and findViewById gives null,
                // which falls through to the black default below.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                radioButton = mView.findViewById(selectedId);
                // Empty text leaves the dialog open and adds nothing.
                if (!note.getText().toString().isEmpty()) {
                    if (radioButton != null) {
                        // The colour is chosen by comparing the button label. A label other than
                        // these four leaves the TextView's default text colour in place.
                        if (radioButton.getText().equals("White")) {
                            putdata.setTextColor(Color.WHITE);
                        } else if (radioButton.getText().equals("Black")) {
                            putdata.setTextColor(Color.BLACK);
                        } else if (radioButton.getText().equals("Red")) {
                            putdata.setTextColor(Color.RED);
                        } else if (radioButton.getText().equals("Green")) {
                            putdata.setTextColor(Color.GREEN);
                        }
                    } else {
                        putdata.setTextColor(Color.BLACK);
                    }
                    setVisibleTopTrue();
                    askconfirmText = true;
                    // The text size is written to the shared paint now and read back by the
                    // confirm step. The tool buttons refuse to act while askconfirmText is set, so
                    // no settings dialog can replace paintDraw in between.
                    paintDraw.setTextSize(textsize);
                    text = note.getText().toString();
                    putdata.setText(note.getText().toString());
                    putdata.setTypeface(null, Typeface.BOLD);
                    rootView.addView(putdata);
                    // Makes the placed text draggable by changing its layout margins.
                    putdata.setOnTouchListener(new ChoiceTouchListener());
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Same flow as settingsLine, plus a fill choice. Pressing Create replaces paintDraw with a new
     * Paint built from the chosen style, colour and linesize; Cancel leaves the old paint in
     * place.
     */
    private void settingsFigure(){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        final View mView = getLayoutInflater().inflate(R.layout.settings_figure, null);
        radioGroupfigure = mView.findViewById(R.id.radiogroupfigure);
        // Rebinds the shared radioGroup field to this dialog's group. addtext and settingsLine do
        // the same, so each Create handler reads the group of its own dialog.
        radioGroup = mView.findViewById(R.id.radiogroup);
        mAdView = mView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load ads into Banner Ads
        mAdView.loadAd(adRequest);
        Button create = mView.findViewById(R.id.btn_create);
        Button cancel = mView.findViewById(R.id.btn_cancel);
        SeekBar seek_bar = mView.findViewById(R.id.seekBar);



        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();

        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {


                    // Updated live while sliding, even if the dialog is later cancelled, so the
                    // value carries into the next dialog's Create or into
                    // InitializationValuesLayout.
                    linesize = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int selectedId = radioGroup.getCheckedRadioButtonId();
                // find the radiobutton by returned id
                radioButton = mView.findViewById(selectedId);
                int selectedIdf = radioGroupfigure.getCheckedRadioButtonId();
                // find the radiobutton by returned id
                radioButtonFigure = mView.findViewById(selectedIdf);
                // A new Paint drops the text size and letter spacing that the text confirm step
                // may have set on the old one.
                paintDraw = new Paint();
                paintDraw.setStrokeWidth(linesize);
                // Only a "Solid" label gives FILL. No selection or any other label draws outlines.
                if (radioButtonFigure != null) {
                    if (radioButtonFigure.getText().equals("Transparent")) {
                        paintDraw.setStyle(Paint.Style.STROKE);
                    } else if (radioButtonFigure.getText().equals("Solid")) {
                        paintDraw.setStyle(Paint.Style.FILL);
                        System.out.println("Estou no SLID");
                    } else {
                        paintDraw.setStyle(Paint.Style.STROKE);
                    }
                } else {
                    paintDraw.setStyle(Paint.Style.STROKE);
                }

                // No selection gives black. An unmatched label keeps the new Paint's default
                // colour.
                if (radioButton != null) {
                    if (radioButton.getText().equals("White")) {
                        paintDraw.setColor(Color.WHITE);
                    } else if (radioButton.getText().equals("Black")) {
                        paintDraw.setColor(Color.BLACK);
                    } else if (radioButton.getText().equals("Red")) {
                        paintDraw.setColor(Color.RED);
                    } else if (radioButton.getText().equals("Green")) {
                        paintDraw.setColor(Color.GREEN);
                    }
                } else {
                    paintDraw.setColor(Color.BLACK);
                }
                // Hides both option rows once the settings are applied.
                lineoptions.setVisibility(View.INVISIBLE);
                figureoptions.setVisibility(View.INVISIBLE);
                dialog.dismiss();

            }
        });
        dialog.show();

    }

    /**
     * Line settings: the new paint is always a stroke, with the chosen colour and the current
     * linesize.
     */
    private void settingsLine(){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        final View mView = getLayoutInflater().inflate(R.layout.settings_line, null);
        mAdView = mView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load ads into Banner Ads
        mAdView.loadAd(adRequest);
       radioGroup = mView.findViewById(R.id.radiogroup);
        Button create = mView.findViewById(R.id.btn_create);
        Button cancel = mView.findViewById(R.id.btn_cancel);
        SeekBar seek_bar = mView.findViewById(R.id.seekBar);
        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    linesize = i;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int selectedId = radioGroup.getCheckedRadioButtonId();
                // find the radiobutton by returned id
                radioButton = mView.findViewById(selectedId);
                paintDraw = new Paint();
                paintDraw.setStyle(Paint.Style.STROKE);
                paintDraw.setStrokeWidth(linesize);

                if (radioButton != null) {
                    if (radioButton.getText().equals("White")) {
                        paintDraw.setColor(Color.WHITE);
                    } else if (radioButton.getText().equals("Black")) {
                        paintDraw.setColor(Color.BLACK);
                    } else if (radioButton.getText().equals("Red")) {
                        paintDraw.setColor(Color.RED);
                    } else if (radioButton.getText().equals("Green")) {
                        paintDraw.setColor(Color.GREEN);
                    }
                } else {
                    paintDraw.setColor(Color.BLACK);
                }
                lineoptions.setVisibility(View.INVISIBLE);
                figureoptions.setVisibility(View.INVISIBLE);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // Draw on current ImageView
    private void drawOnProjectedBitMap(ImageView iv, Bitmap bitmap, float x1, float y1, float x2, float y2) {

        // Only the end point is checked against the view's bounds. If it falls outside, nothing is
        // drawn.
        if (x2 < 0 || y2 < 0 || x2 > iv.getWidth() || y2 > iv.getHeight()) {

            System.out.println("estou fora da imagem ");
        } else {
            System.out.println("Estou dentro da imagem");
            // scale from view coordinates to bitmap coordinates
            float scaleX = (float) bitmap.getWidth() / iv.getWidth();
            float scaleY = (float) bitmap.getHeight() / iv.getHeight();
            canvasMaster.drawLine(x1 * scaleX, y1 * scaleY, x2 * scaleX, y2 * scaleY, paintDraw);
            // The bitmap was changed in place, so the view must be told to redraw it.
            img.invalidate();
        }
    }
    /**
     * Draws the rectangle whose opposite corners are the two taps, with the same bounds check and
     * scaling as the line helpers.
     */
    private void drawreclangle(ImageView iv, Bitmap bitmap, float x1, float y1, float x2, float y2) {

        if (x2 < 0 || y2 < 0 || x2 > iv.getWidth() || y2 > iv.getHeight()) {

            System.out.println("estou fora da imagem ");
        } else {
            System.out.println("Estou dentro da imagem");
            // scale from view coordinates to bitmap coordinates
            float scaleX = (float) bitmap.getWidth() / iv.getWidth();
            float scaleY = (float) bitmap.getHeight() / iv.getHeight();
            canvasMaster.drawRect(x1 * scaleX, y1 * scaleY, x2 * scaleX, y2 * scaleY, paintDraw);
            img.invalidate();
        }
    }

    private void drawcircle(ImageView iv, Bitmap bitmap, float x1, float y1, float x2, float y2) {

        if (x2 < 0 || y2 < 0 || x2 > iv.getWidth() || y2 > iv.getHeight()) {

            System.out.println("estou fora da imagem ");
        } else {
            System.out.println("Estou dentro da imagem");
            // scale from view coordinates to bitmap coordinates
            float scaleX = (float) bitmap.getWidth() / iv.getWidth();
            float scaleY = (float) bitmap.getHeight() / iv.getHeight();
            // center of the circle on the bitmap
            float rx1 = x1 * scaleX;
            float ry1 = y1 * scaleY;
            float dx = x2 * scaleX - rx1;
            float dy = y2 * scaleY - ry1;
            float radius = (float) Math.sqrt(dx * dx + dy * dy);

            canvasMaster.drawCircle(rx1,ry1,radius,paintDraw);
            img.invalidate();
        }
    }
    /**
     * Straight-line helper for draw(1). It maps and bounds-checks like drawOnProjectedBitMap,
     * without the logging.
     */
    private void Drawstraight(ImageView iv, Bitmap bitmap, float x1, float y1, float x2, float y2) {

        if (x2 < 0 || y2 < 0 || x2 > iv.getWidth() || y2 > iv.getHeight()) {

            System.out.println("estou fora da imagem ");
        } else {

            // scale from view coordinates to bitmap coordinates
            float scaleX = (float) bitmap.getWidth() / iv.getWidth();
            float scaleY = (float) bitmap.getHeight() / iv.getHeight();
            canvasMaster.drawLine(x1 * scaleX, y1 * scaleY, x2 * scaleX, y2 * scaleY, paintDraw);
            img.invalidate();
        }
         }
    private void drawFree() {
        // Replaces any two-tap listener on the picture. Freehand stays active until another tool
        // installs its own listener.
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                int action = event.getAction();
                // Touch coordinates are truncated to whole view pixels before they are stored as
                // the previous point.
                int x = (int) event.getX();
                int y = (int) event.getY();

                switch (action){
                    case MotionEvent.ACTION_DOWN:
                        // Touch-down draws from the point to itself, which starts the stroke at
                        // the touched spot.
                        prvX = x;
                        prvY = y;
                        drawOnProjectedBitMap((ImageView) view, bitmapMaster,
                                prvX, prvY,x,y);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Draws the segment first and then advances the previous point, so
                        // consecutive moves join end to end.
                        drawOnProjectedBitMap((ImageView) view, bitmapMaster,
                                prvX, prvY, x, y);
                        prvX = x;
                        prvY = y;
                        break;

                    case MotionEvent.ACTION_UP:
                        drawOnProjectedBitMap((ImageView) view, bitmapMaster,
                                prvX, prvY, x, y);

                        break;
                }
                // Consuming every event keeps move and up events coming. It also means the view's
                // own touch handling does not run, so the share long-press does not fire while a
                // drawing tool is active.
                return true;
            }
        });
    }

    /**
     * Two-tap state machine shared by all figures. The first touch-down fills firstX/firstY; the
     * second fills lastX/lastY, draws the figure chosen by the code, and clears all four fields.
     * The fields live on the activity, so a first tap made before switching tools is completed by
     * the next tool's tap.
     */
    private void draw(final int figure) {
        img.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        // Only touch-down events count as taps. Moves and lifts in between are
                        // ignored.
                        if (firstX == -1 && firstY == -1 && lastX == -1 && lastY == -1) {
                            System.out.println("Primeiro Clique");
                            firstX = event.getX();
                            firstY = event.getY();

                        } else if (firstX != -1 && firstY != -1 && lastX == -1 && lastY == -1) {
                            System.out.println("Segundo Clique");
                            lastX = event.getX();
                            lastY = event.getY();
                            System.out.println("Desenhar a linha");
                            if (figure == 1){
                                Drawstraight((ImageView) view, bitmapMaster, firstX, firstY, lastX, lastY);
                            }else if(figure == 2){
                                drawreclangle((ImageView) view, bitmapMaster, firstX, firstY, lastX, lastY);

                            }else if(figure == 3){
                                drawcircle((ImageView) view, bitmapMaster, firstX, firstY, lastX, lastY);
                            }
                            // The pair is cleared even when the helper skipped an out-of-bounds
                            // second tap, so that pair is dropped and the next tap starts a new
                            // figure.
                            firstX = -1;
                            firstY = -1;
                            lastX = -1;
                            lastY = -1;
                        }
                    }
                    return true;
                }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);


        // Keeps references to the confirm and discard items so addtext and the menu handlers can
        // show and hide them.
        getMenuInflater().inflate(R.menu.topmenu, menu);

        icon_ok = menu.findItem(R.id.action_ok);
        icon_not_ok = menu.findItem(R.id.action_not_ok);
        return true;
    }

    /**
     * Returns null, after a toast, when no image is loaded. Otherwise it returns a send intent
     * whose stream is the crop result uri.
     */
    private Intent createShareIntent(){

        if (bitmapMaster == null) {
            Toast.makeText(this, "You need to upload an image.", Toast.LENGTH_SHORT).show();

        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            if (bitmapMaster != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, source);

            }
            return shareIntent;
        }

        return null;
    }

    @Override
    public boolean onLongClick(View view)
    {
        // Get the share intent
        if (bitmapMaster == null) {
        Toast.makeText(this, "You need to upload an image.", Toast.LENGTH_SHORT).show();

        return false;
    } else {
        // bitmapMaster was checked above, so createShareIntent returns an intent here.
        Intent intent = createShareIntent();
        // Give it to an activity that can handle it. Force a chooser dialog.
        startActivity(Intent.createChooser(intent, "send to") );
        return true;
    }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        switch (id) {
            case R.id.share_menu:
                // Exports the bitmap as it is now, drawings included, as a new MediaStore entry,
                // so each share adds another image. A null uri (no image, or the insert failed)
                // shares nothing.
                Uri uri = getImageUri(bitmapMaster);
                if(null != uri){
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                }
                return true;

            case R.id.ic_save:

                if (bitmapMaster != null) {
                    // Saving is skipped silently when no image is loaded.
                    new Save().SaveImage(this, bitmapMaster);
                }

                return true;
            case R.id.action_update:
                // Clears the image and restarts the crop flow as onCreate does. getImageUri(null)
                // returns null, so the cropper starts with no image.
                img = null;
                bitmapMaster = null;
                InitializationValuesLayout();
                source = getImageUri(bitmapMaster);
                croprequest(source);
                // falls through; pending text is placed only while an image is loaded, so here it
                // stays pending and can be confirmed on the new image
            case R.id.action_ok:

                // Letter spacing and FILL are set on the shared paint and stay on it until a
                // settings dialog replaces paintDraw.
                paintDraw.setLetterSpacing(0.1f);
                paintDraw.setStyle(Paint.Style.FILL);
                if (putdata != null && bitmapMaster != null) {
                    // scale from view coordinates to bitmap coordinates
                    float scaleX = (float) bitmapMaster.getWidth() / img.getWidth();
                    float scaleY = (float) bitmapMaster.getHeight() / img.getHeight();

                    // The stamped text takes the colour chosen in the note dialog, read back from
                    // the TextView.
                    paintDraw.setColor(putdata.getTextColors().getDefaultColor());
                    // The view's position is offset and then scaled. A view at left 200, top 300
                    // with both scales at 2 draws at (640, 840). The y value is the text baseline.
                    canvasMaster.drawText(text, (putdata.getLeft() + 120) * scaleX, (putdata.getTop() + 120) * scaleY, paintDraw);
                    // Empties the on-screen TextView and drops the reference; the empty view
                    // itself stays in the layout.
                    putdata.setText("");
                    putdata = null;
                    setVisibleTopFalse();
                    askconfirmText = false;
                }
                return true;
            case R.id.action_not_ok:
                // Discards the pending text without drawing anything and clears the pending state.
                putdata.setText("");
                putdata = null;
                setVisibleTopFalse();
                askconfirmText = false;
                return true;

        }


        return false;
    }


    public Uri getImageUri(Bitmap inImage) {
        // Without a bitmap nothing is inserted and null is returned, which is how onCreate and the
        // reload path start the cropper with no image.
        if (inImage != null) {
            // Inserts the bitmap into the media store and returns its content uri as a string, or
            // null if the insert fails.
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), inImage, "Title", null);
            if (path == null) {
                return null;
            }
            return Uri.parse(path);
        }
        return null;
    }

    private void checkReadExternalStoragePermission() {
        // Runtime requests apply only from API 23. On older versions the manifest grant is used as
        // is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {

                // Permission is not granted
                if (shouldShowRequestPermissionRationale(
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // When the system says a rationale should be shown, a toast explains the need
                    // before the request.
                    Toast.makeText(this, "App needs to view thumbnails", Toast.LENGTH_SHORT).show();
                }
                // Read and write are asked for together with code 1, as only one request can be
                // pending; code 2 asks for write alone. onRequestPermissionsResult acts only on
                // the CropImage request codes, so nothing follows from these answers.
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            } else if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {

                // Permission is not granted
                if (shouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "App needs to view thumbnails", Toast.LENGTH_SHORT).show();
                }
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }
    }

    public void pickImage() {
        // Opens the library's picker directly, without the camera permission check that
        // onSelectImageClick makes.
        CropImage.startPickImageActivity(this);
    }

    /**
     * Crop the image with default(or set custom) options.
     */
    private void croprequest(Uri imageUri)  {
        // The cropper's result comes back to onActivityResult with
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE. Guidelines are shown and multi-touch cropping is
        // allowed.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .start(this);
    }
public void onSelectImageClick(View view) {
    // When the library reports that the camera permission is needed, the picker is opened from
    // onRequestPermissionsResult once the user grants it.
    if (CropImage.isExplicitCameraPermissionRequired(this)) {
        // request permissions and handle the result in onRequestPermissionsResult()
        requestPermissions(new String[]{Manifest.permission.CAMERA}, CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
    } else {
        CropImage.startPickImageActivity(this);
    }
}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("Estou no onActivityResult");
        // Picker stage: the chosen uri goes to the cropper, or first through a read-permission
        // request when the library says one is needed.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            System.out.println("Entrei no primeiro If");
            // Check whether reading the picked image needs the storage permission.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                System.out.println("Entrei no segundo If");
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            } else {
                // no permissions required or already granted, can start crop image activity
                croprequest(imageUri);
            }

        }

        // Crop stage: source is replaced only on RESULT_OK. After a cancelled crop, the earlier
        // source, if any, is decoded again.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                source = result.getUri();
            }

            if (source != null) {
                try{
                    InputStream in = getContentResolver().openInputStream(source);
                    // A decoded bitmap is immutable by default, so it is copied into a new bitmap
                    // of the same size that a Canvas can draw into.
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    Bitmap.Config config;

                    // getConfig returns null for formats without a public config, so ARGB_8888 is
                    // the fallback.
                    if (bitmap.getConfig() != null)
                        config = bitmap.getConfig();
                    else
                        config = Bitmap.Config.ARGB_8888;

                    bitmapMaster = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
                    // canvasMaster and bitmapMaster are set together here. This is the only place
                    // where drawing becomes possible.
                    canvasMaster = new Canvas(bitmapMaster);
                    canvasMaster.drawBitmap(bitmap,0,0,null);
                    // The view shows bitmapMaster itself, so later canvas draws appear after
                    // invalidate without setting the bitmap again.
                    img.setImageBitmap(bitmapMaster);
                }catch (IOException e) {
                    // On a read error the old bitmap and canvas stay as they were.
                    e.printStackTrace();
                }
            }


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, matching the single permission each of these requests
        // asks for. Other request codes get no handling here.
        if (requestCode == CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // required permissions granted, start crop image activity
                CropImage.startPickImageActivity(this);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // Needs the uri saved in onActivityResult. Without it the crop is cancelled with a
            // toast even if the permission was granted.
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // required permissions granted, start crop image activity
                croprequest(mCropImageUri);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        // Back asks for confirmation and cannot be dismissed by touching outside. "Yes" finishes
        // every activity in the task and ends the process.
        builder.setMessage("EXIT?")
                .setCancelable(false)
                .setIcon(R.mipmap.ic_icon)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        finishAffinity();
                        System.exit(0);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Drags a placed text view by changing its RelativeLayout margins. It relies on addtext having
     * added the view to the RelativeLayout root.
     */
    private final class ChoiceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
                            .getLayoutParams();
                    // On touch-down with raw (500,800) and margins (100,300), the offset becomes
                    // (400,500). A move to (550,900) then sets the margins to (150,400).
                    xDelta = X - lParams.leftMargin;
                    yDelta = Y - lParams.topMargin;
                    break;
                case MotionEvent.ACTION_MOVE:
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                            .getLayoutParams();
                    layoutParams.leftMargin = X - xDelta;
                    layoutParams.topMargin = Y - yDelta;
                    // Negative right and bottom margins let the text extend past the parent's
                    // right and bottom edges instead of being squeezed as it nears them.
                    layoutParams.rightMargin = -250;
                    layoutParams.bottomMargin = -250;
                    view.setLayoutParams(layoutParams);
                    break;
            }
            // Redraws the root so the moved text is shown. Returning true keeps the gesture's
            // later events coming to this listener.
            rootLayout.invalidate();
            return true;
        }
    }
}
