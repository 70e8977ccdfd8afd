/*
 * Drives the registration screen, opened from the login screen's register link. fillAll sets every
 * field, putting the date of birth and gender straight onto their buttons. One test signs up with
 * a camera picture and reaches the main screen. Another picks a gallery picture through the
 * Gallery content provider, registered for the media authority, and is refused because the email
 * is taken. A third steps through every validation message in order, and picture bytes are
 * compared with what the backend stored.
 */
package com.valmero.squarecoin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import com.valmero.squarecoin.activities.LoginActivity;
import com.valmero.squarecoin.activities.MainActivity;
import com.valmero.squarecoin.activities.RegistrationActivity;
import com.valmero.squarecoin.utils.AppPreferences;
import com.valmero.squarecoins.R;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

public class RegistrationTest extends TestSupport {
    /**
     * The registration activity opened by openFromLogin, which the typing helpers act on.
     */
    private Activity screen;
    /**
     * The bytes that crop writes, which upload checks later compare against.
     */
    private final byte[] cropped = picture(Color.GREEN);

    @Before
    public void openFromLogin() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.register).performClick();
        screen = follow(login);
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void signUp() {
        screen.findViewById(R.id.sign_up).performClick();
    }

    /**
     * Setting the button texts directly skips the date and gender dialogs, which the last test
     * drives on their own; the date text is day/month/year.
     */
    private void fillAll(String email) {
        type(R.id.name_et, "Mira Das");
        type(R.id.email_et, email);
        type(R.id.mobnumber_et, "5550100999");
        ((Button) screen.findViewById(R.id.dob_btn)).setText("9/5/2000");
        ((Button) screen.findViewById(R.id.genderbtn)).setText("Female");
        type(R.id.password_et, "secret9");
        type(R.id.confirmpassword_et, "secret9");
    }

    @Test
    public void newUserWithACameraPictureSignsUpAndReachesHome() throws Exception {
        installCamera();
        screen.findViewById(R.id.change_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        takePhoto(screen);
        crop(screen, cropped);

        fillAll("mira@example.com");
        signUp();
        // The main screen starts only after the reply, so peek is polled.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Mira Das", AppPreferences.getNickName(app));
        assertEquals(app.getString(R.string.normalLoginType), AppPreferences.getLoginType(app));
        // lastFields shows that the phone number is sent in the mobile field.
        assertEquals("5550100999", backend.lastFields.get("mobile"));
        assertArrayEquals(cropped, backend.upload(AppPreferences.getUserImage(app)));
    }

    /** The gallery's content provider: one picture, with its file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that the test can set the file before Robolectric creates the provider; query
         * reads it on every call.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes have no effect here: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aGalleryPictureGoesToTheCropScreenAndTheTakenEmailIsRefused() throws Exception {
        // Creates and fills the file the provider will report, before the provider is registered.
        Gallery.picture = File.createTempFile("gallery", ".jpg");
        Files.write(Gallery.picture.toPath(), "gallery".getBytes());
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Uri chosen = Uri.parse("content://media/external/images/media/7");

        screen.findViewById(R.id.change_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        // Choosing the gallery starts a pick activity for a result; the test feeds the chosen uri
        // back as though the user had picked it.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        Intent crop = crop(screen, cropped);
        // The crop screen must receive the picked uri as its input.
        assertEquals(chosen, crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));

        fillAll("asha@example.com");
        signUp();
        waitForToast("This email is already registered");
        // A refused registration leaves the user id empty.
        assertEquals("", AppPreferences.getUserId(app));
    }

    @Test
    public void eachFieldIsCheckedInOrderWithDateAndGenderFromTheirDialogs() {
        // Each sign-up attempt stores the latest toast in the next slot; eleven attempts fill
        // eleven slots, so the twelfth stays null.
        String[] told = new String[12];
        int i = 0;
        signUp();
        told[i++] = ShadowToast.getTextOfLatestToast();
        type(R.id.name_et, "Mira Das");
        signUp();
        told[i++] = ShadowToast.getTextOfLatestToast();
        type(R.id.email_et, "mira@");
        signUp();
        told[i++] = ShadowToast.getTextOfLatestToast();
        type(R.id.email_et, "mira@example.com");
        signUp();
        told[i++] = ShadowToast.getTextOfLatestToast();
        type(R.id.mobnumber_et, "555010");
        signUp();
        told[i++] = ShadowToast.getTextOfLatestToast();
        type(R.id.mobnumber_et, "5550100999");
        signUp();
        told[i++] = ShadowToast.getTextOfLatestToast();

        screen.findViewById(R.id.dob).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar latest = Calendar.getInstance();
        latest.setTimeInMillis(picker.getDatePicker().getMaxDate());
        // The latest birth date allowed is 31 December thirteen years before the current year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 13, latest.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, latest.get(Calendar.MONTH));
        assertEquals(31, latest.get(Calendar.DAY_OF_MONTH));
        // Calendar months count from zero, so month 4 is May and the button must read 9/5/2000.
        picker.updateDate(2000, 4, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("9/5/2000", ((Button) screen.findViewById(R.id.dob_btn)).getText().toString());
        signUp();
        told[i++] = ShadowToast.getTextOfLatestToast();

        screen.findViewById(R.id.gender).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.female).performClick();
        assertEquals("Female", ((Button) screen.findViewById(R.id.genderbtn)).getText().toString());
        signUp();
        told[i++] = ShadowToast.getTextOfLatestToast();
        type(R.id.password_et, "secre");
        signUp();
        told[i++] = ShadowToast.getTextOfLatestToast();
        type(R.id.password_et, "secret9");
        signUp();
        told[i++] = ShadowToast.getTextOfLatestToast();
        type(R.id.confirmpassword_et, "secret8");
        signUp();
        told[i++] = ShadowToast.getTextOfLatestToast();

        // Each message appears only once the earlier fields pass, which proves the checks run in
        // this order.
        assertArrayEquals(new String[]{"Please enter Name", "Please enter email address",
                "Please enter valid email address", "Please enter Phone number", "Please enter valid Phone number",
                "Please choose Date of birth", "Please choose Gender", "Please enter Password",
                "Password should not be less then 6 characters", "Please enter Confirm password",
                "Password do not match", null}, told);
        // None of the failing attempts reached the backend.
        assertEquals(0, backend.requests);
    }
}
