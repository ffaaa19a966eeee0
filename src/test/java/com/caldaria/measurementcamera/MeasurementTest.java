/*
 * Robolectric tests that drive Measurement end to end. start() launches MainActivity, follows the
 * intent it started into Measurement, and returns the crop request Measurement makes on creation;
 * crop() then runs the cropper's CropImageActivity for real and hands its result back to the
 * screen. Every helper reads the field screen, so start() must come first in each test. Tests act
 * through views, dialogs, menu items and touch events, then check toasts, started intents and the
 * pixels of the shown bitmap, which native graphics mode makes real.
 */
package com.caldaria.measurementcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Permission;

/** Each job started as a user starts it: MainActivity first, the crop flow run for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasurementTest {

    /**
     * Exact toast texts from Measurement; assertEquals compares them character for character, so
     * any wording change there must be copied here.
     */
    private static final String NO_IMAGE = "You need to upload an image.";
    private static final String CONFIRM = "You need to confirm the text through the icon in the header.";
    private static final String CANCELLING = "Cancelling, required permissions are not granted";
    /**
     * Set by start() and read by every helper below; a second start() replaces it with a new
     * Measurement.
     */
    private Measurement screen;

    // ---- helpers

    /** Launches the app and returns the crop request that the screen makes at once. */
    private IntentForResult start() {
        // setup() runs create, start and resume, so MainActivity's onCreate has already started
        // Measurement when get() returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reusing the intent MainActivity started gives Measurement the same launch a user would.
        screen = Robolectric.buildActivity(Measurement.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // Tasks posted during setup run here, so the crop request exists before next() reads it.
        idle();
        return next();
    }

    /** The latest activity started for a result, past the permission requests and plain starts. */
    private IntentForResult next() {
        // Each call pops the queue, so a request read here can't be read again; null means none is
        // left.
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // A negative request code marks a plain startActivity; requestPermissions also shows up
        // here as ACTION_REQUEST_PERMISSIONS, and both are skipped.
        while (started != null && (started.requestCode < 0
                || PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction()))) {
            started = shadowOf(screen).getNextStartedActivityForResult();
        }
        return started;
    }

    private static void idle() {
        // Runs every task queued on the main looper now rather than leaving it pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small real image file, as the user's gallery would hold. */
    private static Uri photo(String name, int width, int height, int color) throws Exception {
        // PNG at quality 100 is lossless, so the file decodes back to exactly width by height
        // pixels of color, which the size and pixel asserts rely on.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Runs the crop activity that the screen asked for; picks the photo first where it has none. */
    private void crop(IntentForResult request, Uri picked) {
        // Fails when the screen's pending request is not the crop, for example when it asked for a
        // permission or the chooser instead.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, request.requestCode);
        // Without a source extra in request.intent the crop activity opens the chooser itself in
        // onCreate, which is why picked is then needed.
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        if (picked != null) {
            // The chooser was started by the crop activity, so its result goes to that activity,
            // whose onActivityResult loads the picked photo.
            IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
            shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        }
        idle();
        // The crop layout is a vertical LinearLayout with the Crop button first, so the first
        // child of the content view's first child is that button; with no drag the whole image is
        // kept.
        ViewGroup content = crop.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick(); // Crop
        // The crop activity's result code and intent go back to the screen under the original
        // request, as the system would deliver them on finish.
        shadowOf(screen).receiveResult(request.intent, shadowOf(crop).getResultCode(),
                shadowOf(crop).getResultIntent());
        idle();
    }

    private void loaded() throws Exception {
        // A 200 by 160 blue photo; save expects those exact sizes back.
        crop(start(), photo("photo.png", 200, 160, Color.BLUE));
    }

    private ImageView picture() {
        return screen.findViewById(R.id.picture);
    }

    private Bitmap shown() {
        return ((BitmapDrawable) picture().getDrawable()).getBitmap();
    }

    /** The image's pixel under a point of the picture view. */
    private int pixel(float x, float y) {
        // Plain proportion from view to bitmap coordinates, assuming the bitmap stretches over the
        // whole view: in a view twice the bitmap's width, x 60 reads column 30.
        Bitmap bitmap = shown();
        return bitmap.getPixel((int) (x * bitmap.getWidth() / picture().getWidth()),
                (int) (y * bitmap.getHeight() / picture().getHeight()));
    }

    private int count(int color) {
        Bitmap bitmap = shown();
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                n += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /**
     * ShadowDialog keeps the last shown dialog even after it is dismissed, so tests can still ask
     * isShowing() after closing it.
     */
    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks each button whose text equals label; a label no button carries clicks nothing and the
     * dialog keeps its default choice.
     */
    private void choose(int group, String label) {
        RadioGroup radios = dialog().findViewById(group);
        for (int i = 0; i < radios.getChildCount(); i++) {
            if (((RadioButton) radios.getChildAt(i)).getText().equals(label)) {
                radios.getChildAt(i).performClick();
            }
        }
    }

    /**
     * btn_create confirms every settings dialog these tests open: text, free drawing, line and
     * shapes.
     */
    private void create() {
        dialog().findViewById(R.id.btn_create).performClick();
        idle();
    }

    /**
     * A single-pointer event with down and event time 0, sent straight to the picture view in its
     * own pixel coordinates.
     */
    private void touch(int action, float x, float y) {
        picture().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A down then an up at one point with no move; the line and shape tests give one end, corner
     * or centre per tap.
     */
    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * An empty text leaves the dialog showing, as emptyNoteDoesNothingAndNotOkDiscardsText checks.
     */
    private void placeText(String text, String color) {
        click(R.id.btntext);
        ((EditText) dialog().findViewById(R.id.note)).setText(text);
        choose(R.id.radiogroup, color);
        create();
    }

    private void menu(int id) {
        // Delivers a selection of this menu id to the activity, whether or not the item is
        // visible.
        shadowOf(screen).clickMenuItem(id);
        idle();
    }

    /**
     * True only while both the confirm and the discard icons are visible.
     */
    private boolean iconsShown() {
        return shadowOf(screen).getOptionsMenu().findItem(R.id.action_ok).isVisible()
                && shadowOf(screen).getOptionsMenu().findItem(R.id.action_not_ok).isVisible();
    }

    // ---- start, load a photo, replace it

    @Test
    public void startOpensScreenAsksStorageAndStartsCrop() {
        // The request made at launch carries no source, so the crop activity has to pick the photo
        // itself.
        IntentForResult crop = start();
        assertNotNull(screen.findViewById(R.id.btntext));
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
    }

    @Test
    public void cropFlowLoadsPickedPhotoAsDrawableBitmap() throws Exception {
        crop(start(), photo("photo.png", 64, 48, Color.BLUE));
        assertEquals(64, shown().getWidth());
        assertEquals(48, shown().getHeight());
        assertEquals(Color.BLUE, shown().getPixel(10, 10));
        // A Canvas can only draw on a mutable bitmap, so the drawing tools need this.
        assertTrue(shown().isMutable());
    }

    @Test
    public void tappingPictureAsksCameraThenPicksAndCrops() throws Exception {
        start();
        Uri photo = photo("photo.png", 40, 30, Color.GREEN);
        // Robolectric does not answer requestPermissions, so the result is delivered by hand; 2011
        // is the camera permission request code.
        picture().performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(2011, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The chooser's result goes to the screen, which then asks to crop that uri, so crop()
        // below gets null and picks nothing.
        IntentForResult pick = next();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        IntentForResult crop = next();
        crop(crop, null);
        assertEquals(40, shown().getWidth());
        assertEquals(Color.GREEN, shown().getPixel(5, 5));
    }

    @Test
    public void refusedPermissionsCancelAndGrantedStorageLeadsToCrop() throws Exception {
        start();
        picture().performClick();
        screen.onRequestPermissionsResult(2011, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A refused camera only shows a toast; no request follows.
        assertEquals(CANCELLING, ShadowToast.getTextOfLatestToast());
        assertNull(next());

        screen.onRequestPermissionsResult(2011, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // a picked image that can't be read without the storage permission
        shadowOf(screen).receiveResult(next().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/nowhere/photo.png"))));
        // The unreadable pick makes the screen ask for storage instead of starting the crop.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Cleared so the assert below can only see a toast shown by this refusal.
        ShadowToast.reset();
        // 201 is the pick-image permission request code.
        screen.onRequestPermissionsResult(201, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(CANCELLING, ShadowToast.getTextOfLatestToast());
        assertNull(next());
        screen.onRequestPermissionsResult(201, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once storage is granted the crop request follows.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, next().requestCode);
    }

    @Test
    public void updateReplacesThePhoto() throws Exception {
        loaded();
        placeText("Hi", "Green"); // left unconfirmed: it waits for the new photo
        menu(R.id.action_update);
        crop(next(), photo("other.png", 30, 20, Color.RED));
        assertEquals(30, shown().getWidth());
        assertEquals(Color.RED, shown().getPixel(5, 5));
        // The icons survive the photo swap, since the note placed before is still unconfirmed.
        assertTrue(iconsShown());
        menu(R.id.action_ok);
        assertFalse(iconsShown());
    }

    // ---- tool bar, text, free drawing, line, rectangle, circle

    @Test
    public void toolBarShowsLineAndShapeOptions() throws Exception {
        loaded();
        click(R.id.btnline);
        // The two option bars swap between VISIBLE and INVISIBLE, never GONE, so each keeps its
        // layout space.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.line_selection).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.area_selection).getVisibility());
        click(R.id.btnshape);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.line_selection).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.area_selection).getVisibility());
    }

    @Test
    public void toolsRefuseWithoutImageAndWhileTextAwaitsConfirmation() throws Exception {
        // Every drawing tool button; each must refuse in the same way.
        int[] tools = {R.id.btntext, R.id.btnline, R.id.btnshape, R.id.drawfree, R.id.line,
                R.id.drawreclangle, R.id.drawcircle};
        start();
        for (int tool : tools) {
            ShadowToast.reset();
            click(tool);
            assertEquals(NO_IMAGE, ShadowToast.getTextOfLatestToast());
        }
        // A new start() gives a fresh screen whose crop request is still unread; the first
        // screen's request is dropped.
        crop(start(), photo("photo.png", 200, 160, Color.BLUE));
        placeText("Hi", "Red");
        for (int tool : tools) {
            ShadowToast.reset();
            click(tool);
            assertEquals(CONFIRM, ShadowToast.getTextOfLatestToast());
        }
        // The refused line button left its options hidden.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.line_selection).getVisibility());
    }

    @Test
    public void textIsPlacedDraggedAndStampedOnOk() throws Exception {
        loaded();
        placeText("Hi", "Red");
        // A non-empty note closes the dialog at once.
        assertFalse(dialog().isShowing());
        ViewGroup root = screen.findViewById(R.id.view_root);
        // The placed note is the last child added to view_root.
        TextView placed = (TextView) root.getChildAt(root.getChildCount() - 1);
        assertEquals("Hi", placed.getText().toString());
        assertTrue(placed.getTypeface().isBold());
        assertTrue(iconsShown());

        // The move lies 20 right and 30 below the press, matching the asserted left 20 and top 30.
        placed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        placed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 40, 0));
        idle();
        assertEquals(20, placed.getLeft());
        assertEquals(30, placed.getTop());

        menu(R.id.action_ok);
        // More than 50 red pixels in the bitmap itself: ok draws the note into the image, not only
        // over it.
        assertTrue(count(Color.RED) > 50);
        assertFalse(iconsShown());
        // Tools work again once the note is confirmed.
        click(R.id.btnline);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.line_selection).getVisibility());
    }

    @Test
    public void emptyNoteDoesNothingAndNotOkDiscardsText() throws Exception {
        loaded();
        int views = ((ViewGroup) screen.findViewById(R.id.view_root)).getChildCount();
        // An empty note keeps the dialog open and adds no view.
        placeText("", "Red");
        assertTrue(dialog().isShowing());
        assertEquals(views, ((ViewGroup) screen.findViewById(R.id.view_root)).getChildCount());

        placeText("Hi", "Red");
        menu(R.id.action_not_ok);
        assertFalse(iconsShown());
        // Discarding leaves no red in the blue photo.
        assertEquals(0, count(Color.RED));
        click(R.id.btnline);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.line_selection).getVisibility());
    }

    @Test
    public void freeDrawingFollowsTheFinger() throws Exception {
        loaded();
        click(R.id.drawfree);
        choose(R.id.radiogroup, "Green");
        create();
        // A path right from (20,30) to (60,30), then down to (60,90); the middle of each leg turns
        // green and a far point keeps the photo's blue.
        touch(MotionEvent.ACTION_DOWN, 20, 30);
        touch(MotionEvent.ACTION_MOVE, 60, 30);
        touch(MotionEvent.ACTION_MOVE, 60, 90);
        touch(MotionEvent.ACTION_UP, 60, 90);
        assertEquals(Color.GREEN, pixel(40, 30));
        assertEquals(Color.GREEN, pixel(60, 60));
        assertEquals(Color.BLUE, pixel(150, 150));
    }

    @Test
    public void cancelledLineSettingsKeepThePreviousPaint() throws Exception {
        loaded();
        click(R.id.drawfree);
        // Cancel applies nothing, so the stroke uses the paint set before, white on a fresh screen
        // as asserted below.
        dialog().findViewById(R.id.btn_cancel).performClick();
        idle();
        assertFalse(dialog().isShowing());
        touch(MotionEvent.ACTION_DOWN, 20, 30);
        touch(MotionEvent.ACTION_UP, 100, 30);
        assertEquals(Color.WHITE, pixel(60, 30));
    }

    @Test
    public void twoTapsDrawAStraightLineAndAnOutsideEndDiscardsBoth() throws Exception {
        loaded();
        click(R.id.line);
        choose(R.id.radiogroup, "Red");
        create();
        // First tap gives the start, second the end, so (20,30) to (100,30) is red at its middle,
        // x 60.
        tap(20, 30);
        tap(100, 30);
        assertEquals(Color.RED, pixel(60, 30));

        // An end at x -5 lies outside the picture: no line is drawn and the pending start is
        // dropped too, so the next two taps begin a new line.
        tap(20, 80);
        tap(-5, 80);
        assertEquals(Color.BLUE, pixel(10, 80));
        tap(20, 130);
        tap(100, 130);
        assertEquals(Color.RED, pixel(60, 130));
    }

    @Test
    public void solidRectangleFillsBetweenTwoCorners() throws Exception {
        loaded();
        click(R.id.drawreclangle);
        choose(R.id.radiogroupfigure, "Solid");
        choose(R.id.radiogroup, "Red");
        create();
        // Corners (40,40) and (140,120): the centre (90,80) turns red while (20,20), outside them,
        // stays blue.
        tap(40, 40);
        tap(140, 120);
        assertEquals(Color.RED, pixel(90, 80));
        assertEquals(Color.BLUE, pixel(20, 20));
    }

    @Test
    public void transparentCircleOutlinesCentreAndEdgeTaps() throws Exception {
        loaded();
        click(R.id.drawcircle);
        choose(R.id.radiogroupfigure, "Transparent");
        choose(R.id.radiogroup, "White");
        create();
        // Centre (150,150) and edge tap (250,150) give radius 100: the edge point and (150,50),
        // 100 above the centre, lie on the ring, and the transparent inside keeps its blue.
        tap(150, 150);
        tap(250, 150);
        assertEquals(Color.WHITE, pixel(250, 150));
        assertEquals(Color.WHITE, pixel(150, 50));
        assertEquals(Color.BLUE, pixel(150, 150));
    }

    // ---- save, share, long-press share, exit

    @Test
    public void saveStoresTheDrawnImageAmongPictures() throws Exception {
        loaded();
        // The count of exactly one file below relies on this folder holding nothing else yet.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        menu(R.id.ic_save);
        assertEquals("Image saved.", ShadowToast.getTextOfLatestToast());
        File[] saved = pictures.listFiles();
        assertEquals(1, saved.length);
        Bitmap read = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
        // The saved JPEG keeps the 200 by 160 size of the loaded photo.
        assertEquals(200, read.getWidth());
        assertEquals(160, read.getHeight());
    }

    /** Runs the share action with no image, then with one, and returns the image that it sends. */
    private Uri share(Runnable action, String title) throws Exception {
        IntentForResult request = start();
        // Intents queued by startup are cleared so only what the action starts is read.
        shadowOf(screen).clearNextStartedActivities();
        action.run();
        // With no image yet the action must start nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());

        crop(request, photo("photo.png", 200, 160, Color.BLUE));
        shadowOf(screen).clearNextStartedActivities();
        action.run();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void shareSendsTheDrawnImageFromTheMediaStore() throws Exception {
        // The uri's authority is media, so what is shared is an entry in the MediaStore, not a
        // file.
        assertEquals("media", share(() -> menu(R.id.share_menu), "Share via").getAuthority());
    }

    @Test
    public void longPressSendsTheCroppedImageOrAsksForOne() throws Exception {
        Uri sent = share(() -> picture().performLongClick(), "send to");
        // The long press sends the crop activity's cropped.png from the cache, not the drawn
        // bitmap.
        assertEquals(new File(screen.getCacheDir(), "cropped.png").getPath(), sent.getPath());
        assertEquals(NO_IMAGE, ShadowToast.getTextOfLatestToast()); // from the press with no image
    }

    @Test
    public void backAsksExitNoStaysYesCloses() throws Exception {
        start();
        // Back shows the EXIT? dialog, which back can't close, so it is not cancelable; No only
        // dismisses it.
        screen.onBackPressed();
        AlertDialog exit = dialog();
        assertEquals("EXIT?", shadowOf(exit).getMessage().toString());
        exit.onBackPressed();
        assertTrue(exit.isShowing());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(exit.isShowing());
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        // Yes calls System.exit(0), which would end the test JVM; this manager allows every
        // permission but throws on exit, turning the exit into a catchable exception that carries
        // its status.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            fail("Yes did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so later tests run with the JVM's usual manager.
            System.setSecurityManager(previous);
        }
        // The thrown exit cut the click short, so isFinishing proves finish() ran before the exit
        // call.
        assertTrue(screen.isFinishing());
    }
}
