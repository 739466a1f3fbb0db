/*
 * Drives the sign-up, photo-picking, own-profile editing and other-user-profile screens under
 * Robolectric, and checks both what the screens show and what the backend stores, read back by
 * posting to its web service through TestSupport. Before each test, the @Before method calls
 * TestSupport.newBroadcastManager, grants fine location and feeds one GPS fix. The Geocoder shadow
 * turns any fix into a single address whose country is a static field, so a test can make reverse
 * geocoding yield no country. Shared helpers fill the sign-up form, pick a birth date through the
 * DatePickerDialog and answer the image picker with a temporary PNG file, letting the main looper
 * run around each click.
 */
package com.jalvenex.android.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvenex.android.R;
import com.jalvenex.android.TestSupport;
import com.jalvenex.android.utils.Common;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up, the photo screen, the own profile and another user's profile, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProfileTest.CountryGeocoder.class)
public class ProfileTest {

    /** The host has no geocoding service: every fix lies in one country (none at sea). */
    @Implements(Geocoder.class)
    public static class CountryGeocoder {
        /**
         * Static so a test can change what the shadow returns; the null-country test restores it
         * right after opening the screen, so later geocoding again yields a country.
         */
        static String country = "Germany";

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Only the country name is set on the address; every other field stays empty, and a
            // null country gives an address without a country rather than an empty list.
            Address address = new Address(Locale.US);
            address.setCountryName(country);
            return Collections.singletonList(address);
        }
    }

    /**
     * Decoded once when the class loads and written to a new temporary file on each pickPhoto
     * call.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /**
     * The application context, used for preferences, system services and the package manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void locationFix() {
        TestSupport.newBroadcastManager();
        // Granted before any activity is built, so every screen starts with the permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        // The shadow's simulateLocation records this as the latest fix and hands it to registered
        // listeners, giving the screens a position without a real provider.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void signUpCreatesTheAccountAndLeadsToThePhotoScreen() throws Exception {
        RegisterActivity register = openRegister();
        // The nanoTime suffix keeps the address unique, so repeated runs against the same backend
        // don't hit an already registered e-mail.
        String email = "nina" + System.nanoTime() + "@test.local";
        fill(register, "Nina North", "secret12", "secret12", email);
        // The month argument is zero-based, so 4 is the fifth month.
        pickBirthDate(register, 1990, 4, 1);
        click(register, R.id.tv_female);
        click(register, R.id.signup);
        // Sign-up completes asynchronously; the userid preference is filled only once the server's
        // reply has been stored.
        TestSupport.waitFor(() -> !Common.getPreferences(app, "userid").isEmpty());
        // Passing the same id as userid and otherid fetches the user's own profile.
        JSONObject account = TestSupport.post("ws-user.php", "GETPROFILE", "userid", Common.getPreferences(app, "userid"),
                "otherid", Common.getPreferences(app, "userid")).getJSONObject("data");
        assertEquals("Nina North", account.getString("name"));

        // A new account has no photo, so the photo screen comes next; a photo added there leads on.
        Intent next = shadowOf(register).getNextStartedActivity();
        // A new account has no photo, so sign-up must open the photo screen rather than the main
        // navigation.
        assertEquals(EditProfilePictureActivity.class.getName(), next.getComponent().getClassName());
        EditProfilePictureActivity photo = Robolectric.buildActivity(EditProfilePictureActivity.class, next).setup().get();
        pickPhoto(photo);
        TestSupport.waitFor(photo::isFinishing);
        assertEquals(CommnNavigationActivity.class.getName(), shadowOf(photo).getNextStartedActivity().getComponent().getClassName());
        // The upload's reply is stored in the data preference, whose images array must hold
        // exactly the one picked photo.
        assertEquals(1, new JSONObject(Common.getPreferences(app, "data")).getJSONArray("images").length());
    }

    @Test
    public void aFixWithoutACountryWaitsForTheNextFixInsteadOfCrashing() throws Exception {
        // Set before the screen opens, so the fix from @Before geocodes to no country; it is
        // restored at once so only the next fix yields one.
        CountryGeocoder.country = null;
        RegisterActivity register = openRegister();
        CountryGeocoder.country = "Germany";
        fill(register, "Sia Sea", "secret12", "secret12", "sia" + System.nanoTime() + "@test.local");
        pickBirthDate(register, 1990, 4, 1);
        click(register, R.id.tv_female);
        click(register, R.id.signup);
        // With no country known yet, the first tap sends nothing and no userid is stored.
        assertTrue(Common.getPreferences(app, "userid").isEmpty());
        Location ashore = new Location(LocationManager.GPS_PROVIDER);
        ashore.setLatitude(53.55);
        ashore.setLongitude(9.99);
        // A second fix is geocoded with the restored country, which lets the next tap go through.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(ashore);
        click(register, R.id.signup);
        TestSupport.waitFor(() -> !Common.getPreferences(app, "userid").isEmpty());
    }

    @Test
    public void withArabicDigitsTheBirthDateIsShownAndSentInAsciiDigits() throws Exception {
        Locale before = Locale.getDefault();
        // Under an Arabic default locale, locale-aware formatting can produce non-ASCII digits,
        // which the field assertion below rules out.
        Locale.setDefault(new Locale("ar"));
        try {
            RegisterActivity register = openRegister();
            fill(register, "Amal Arabic", "secret12", "secret12", "amal" + System.nanoTime() + "@test.local");
            pickBirthDate(register, 1990, 4, 1);
            // The zero-based month 4 from the picker appears as 05 in a yyyy-MM-dd text with ASCII
            // digits.
            assertEquals("1990-05-01", ((TextView) register.findViewById(R.id.et_age)).getText().toString());
            click(register, R.id.tv_female);
            click(register, R.id.signup);
            TestSupport.waitFor(() -> !Common.getPreferences(app, "userid").isEmpty());
        } finally {
            // Restored in finally so a failure here cannot leave later tests running under the
            // Arabic locale.
            Locale.setDefault(before);
        }
    }

    @Test
    public void aFriendWhoSignsUpFromTheInviteLinkEarnsTheInviterTheReferralWinks() throws Exception {
        JSONObject inviter = TestSupport.signUp("Ida Inviter", "FEMALE");
        String inviterid = inviter.getString("userid");
        TestSupport.logIn(app, inviter);
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        // The top layout becomes visible once the invite data has loaded, so the link text is read
        // only after that.
        TestSupport.waitFor(() -> invite.findViewById(R.id.rl_top).getVisibility() == View.VISIBLE);
        String link = ((TextView) invite.findViewById(R.id.tv_user_link)).getText().toString();
        // The inviter's balance before the friend signs up, to compare with afterwards.
        int before = winks(inviterid);

        // A new install: no session, and the link opens the launcher.
        app.getSharedPreferences("prefs_login", 0).edit().clear().commit();
        // ACTION_VIEW with BROWSABLE is how a tapped web link arrives; resolveActivity checks that
        // the manifest routes this link to SliderActivity.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo launcher = app.getPackageManager().resolveActivity(open, 0);
        assertEquals(SliderActivity.class.getName(), launcher.activityInfo.name);
        // setClassName makes the intent explicit while keeping the link as its data, so the
        // launcher sees the same URI.
        SliderActivity slider = Robolectric.buildActivity(SliderActivity.class, open.setClassName(app, launcher.activityInfo.name)).setup().get();
        click(slider, R.id.btn_signup);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(slider).getNextStartedActivity()).setup().get();
        fill(register, "Ben Friend", "secret12", "secret12", "ben" + System.nanoTime() + "@test.local");
        pickBirthDate(register, 1991, 2, 3);
        click(register, R.id.tv_male);
        click(register, R.id.signup);
        TestSupport.waitFor(() -> !Common.getPreferences(app, "userid").isEmpty());
        // The inviter gains exactly referral_superlike, the amount reported in the inviter's own
        // sign-up data.
        assertEquals(before + inviter.getJSONObject("data").getInt("referral_superlike"), winks(inviterid));
        // After the friend's sign-up, the stored referral preferences are empty.
        assertTrue(app.getSharedPreferences("refferral_data", 0).getAll().isEmpty());
    }

    /**
     * Reads superlike_balance from the user's own profile, fetched with the same id on both sides.
     */
    private static int winks(String userid) throws Exception {
        return TestSupport.post("ws-user.php", "GETPROFILE", "userid", userid, "otherid", userid)
                .getJSONObject("data").getInt("superlike_balance");
    }

    @Test
    public void validationStopsAtTheFirstBadFieldWithItsOwnMessageAndSendsNothing() throws Exception {
        RegisterActivity register = openRegister();
        String email = "olaf" + System.nanoTime() + "@test.local";
        // With an empty form, the first message is about the full name, so checking begins there.
        signUpShows(register, R.string.please_enter_full_name);
        fill(register, "Olaf Order", "abc", "abc", "");
        // A three-character password fails the length rule before the confirmation is compared.
        signUpShows(register, R.string.password_length_must_between_characters);
        fill(register, "Olaf Order", "secret12", "SECRET12", "");
        // The confirmation differs only in case, so the comparison is case-sensitive.
        signUpShows(register, R.string.please_enter_same_confirm_password);
        fill(register, "Olaf Order", "secret12", "secret12", "olaf@");
        // An address with nothing after the @ fails the e-mail check.
        signUpShows(register, R.string.please_enter_valid_email_address);
        fill(register, "Olaf Order", "secret12", "secret12", email);

        // The age rule: one day short of 18 years is refused, 18 years to the day is accepted.
        Calendar date = Calendar.getInstance();
        // For example, today minus 18 years plus one day is a birth date one day short of 18.
        date.add(Calendar.YEAR, -18);
        date.add(Calendar.DATE, 1);
        pickBirthDate(register, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
        // The too-young date is refused with a toast at the moment it is picked, leaving the field
        // empty.
        assertEquals(register.getString(R.string.your_age_should_be_min), ShadowToast.getTextOfLatestToast());
        // Because the field stayed empty, tapping sign-up now reports a missing birth date.
        signUpShows(register, R.string.please_selet_date_of_birth);
        // Going back one day gives a birthday exactly 18 years ago, which is accepted.
        date.add(Calendar.DATE, -1);
        pickBirthDate(register, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
        // The field shows the accepted date as yyyy-MM-dd under the default locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()),
                ((TextView) register.findViewById(R.id.et_age)).getText().toString());
        // Gender is the last check; nothing has been picked yet.
        signUpShows(register, R.string.please_select_gender);

        // No request went out: each one would have shown its progress dialog and registered the e-mail.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog);
        }
        // The sign-up succeeding with this e-mail shows that none of the refused taps registered
        // it.
        assertEquals("true", TestSupport.post("ws-user.php", "SIGNUP", "email", email, "name", "Olaf Order",
                "password", "secret12", "dob", "1990-01-01", "gender", "MALE").getString("status"));
    }

    @Test
    public void photoAddedFromTheProfileIsShownInItsPager() throws Exception {
        TestSupport.logIn(app, TestSupport.signUp("Pia Photo", "FEMALE"));
        // The controller is kept so the screen can later be paused and resumed.
        ActivityController<EditProfileActivity> profile = Robolectric.buildActivity(EditProfileActivity.class).setup();
        ViewPager pager = profile.get().findViewById(R.id.iv_header_back_viewpager);
        // The name field reads "name , age" once the profile has loaded.
        TestSupport.waitFor(() -> ((TextView) profile.get().findViewById(R.id.name)).getText().toString().startsWith("Pia Photo , "));
        // A user without photos gets no pager adapter.
        assertNull(pager.getAdapter());

        click(profile.get(), R.id.imggallary);
        Intent open = shadowOf(profile.get()).getNextStartedActivity();
        EditProfilePictureActivity photo = Robolectric.buildActivity(EditProfilePictureActivity.class, open).setup().get();
        pickPhoto(photo);
        TestSupport.waitFor(photo::isFinishing);
        // Opened from the profile rather than from sign-up, the photo screen just finishes and
        // starts nothing.
        assertNull(shadowOf(photo).getNextStartedActivity());

        // Pausing and resuming makes the profile screen load again, after which the pager holds
        // the one new photo.
        profile.pause().resume();
        TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
    }

    @Test
    public void bioAndProfessionEditedAreSavedOnBack() throws Exception {
        JSONObject user = TestSupport.signUp("Eva Edit", "FEMALE");
        String userid = user.getString("userid");
        TestSupport.logIn(app, user);
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        TestSupport.waitFor(() -> ((TextView) profile.findViewById(R.id.name)).length() > 0);

        // Switches the profile into edit mode so the job and bio fields can be changed.
        click(profile, R.id.editprofile);
        ((EditText) profile.findViewById(R.id.etjob)).setText("Pilot");
        ((EditText) profile.findViewById(R.id.et_bio)).setText("Flies often.");
        // Back is what saves the edits; the screen finishes only after the save.
        click(profile, R.id.imgback);
        TestSupport.waitFor(profile::isFinishing);

        JSONObject saved = TestSupport.post("ws-user.php", "GETPROFILE", "userid", userid, "otherid", userid).getJSONObject("data");
        assertEquals("Pilot", saved.getString("profession"));
        assertEquals("Flies often.", saved.getString("biography"));
        // The stored data preference is updated along with the server.
        assertEquals("Pilot", new JSONObject(Common.getPreferences(app, "data")).getString("profession"));
    }

    @Test
    public void aFailedSaveOnBackIsShownAndTheNextBackLeaves() throws Exception {
        JSONObject user = TestSupport.signUp("Gil Gone", "MALE");
        TestSupport.logIn(app, user);
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        TestSupport.waitFor(() -> ((TextView) profile.findViewById(R.id.name)).length() > 0);
        click(profile, R.id.editprofile);
        // The account is deleted on another device meanwhile, so the save is refused.
        TestSupport.post("ws-user.php", "DELETE-USER", "userid", user.getString("userid"));
        click(profile, R.id.imgback);
        // The server's refusal message is shown as a toast and the screen stays open.
        TestSupport.waitFor(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        // A second back leaves at once instead of trying to save again.
        click(profile, R.id.imgback);
        assertTrue(profile.isFinishing());
    }

    @Test
    public void otherUsersProfileFromANotificationShowsTheirDataAndPhotoFullSize() throws Exception {
        JSONObject other = TestSupport.signUp("Olga Other", "FEMALE");
        String otherid = other.getString("userid");
        // Bio and profession are set directly through the service, so the viewer's screen can be
        // checked against known values.
        TestSupport.post("ws-user.php", "EDITPROFILE", "userid", otherid, "biography", "Loves hiking.", "profession", "Nurse");
        TestSupport.logIn(app, other);
        // With isnewuser "0" the photo screen finishes after the upload without opening another
        // screen.
        EditProfilePictureActivity photo = Robolectric.buildActivity(EditProfilePictureActivity.class,
                new Intent(app, EditProfilePictureActivity.class).putExtra("isnewuser", "0")).setup().get();
        pickPhoto(photo);
        TestSupport.waitFor(photo::isFinishing);

        JSONObject viewer = TestSupport.signUp("Max Viewer", "MALE");
        String viewerid = viewer.getString("userid");
        TestSupport.logIn(app, viewer);
        // Records a SUPERLIKE between the two users, which produces the notification the viewer
        // lists next.
        TestSupport.post("ws-like.php", "ADD-LIKE", "userid", otherid, "like_id", viewerid, "like_type", "SUPERLIKE", "status", "1");
        // The newest entry on page one is this like; its log_id is passed to the profile so it can
        // be marked read.
        String logid = TestSupport.post("ws-like.php", "mynotification", "userid", viewerid, "pageno", "1")
                .getJSONArray("data").getJSONObject(0).getString("log_id");
        // One unread notification is set up so opening the profile can be seen bringing the count
        // to zero.
        Common.SetPreferencesInteger(app, "unread_notification", 1);

        // Opened as NewNotificationAdapter opens it for a wink.
        Intent intent = new Intent(app, OtherUserProfileActivty.class).putExtra("otheruserid", otherid)
                .putExtra("lat", "52.52").putExtra("lng", "13.40").putExtra("fromnotification", "1").putExtra("logid", logid);
        OtherUserProfileActivty profile = Robolectric.buildActivity(OtherUserProfileActivty.class, intent).setup().get();
        TextView name = profile.findViewById(R.id.name);
        // Waits for both the profile data and the unread count reset, which arrive separately.
        TestSupport.waitFor(() -> name.length() > 0 && Common.getPreferencesInteger(app, "unread_notification") == 0);
        assertEquals("Olga Other , " + other.getJSONObject("data").getString("age"), name.getText().toString());
        assertEquals("Nurse", ((TextView) profile.findViewById(R.id.job)).getText().toString());
        assertEquals("Loves hiking.", ((TextView) profile.findViewById(R.id.tv_bio)).getText().toString());
        // On the server the notification is now marked read.
        assertEquals("1", TestSupport.post("ws-like.php", "mynotification", "userid", viewerid, "pageno", "1")
                .getJSONArray("data").getJSONObject(0).getString("read_status"));

        ViewPager pager = profile.findViewById(R.id.iv_header_back_viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        // Tapping the image in the pager opens the full-size viewer for a result.
        pager.findViewById(R.id.show_selected_gallery_image).performClick();
        ShadowActivity.IntentForResult full = shadowOf(profile).getNextStartedActivityForResult();
        // The full-size viewer is started with request code 111.
        assertEquals(111, full.requestCode);
        FullSizeImageActivity fullSize = Robolectric.buildActivity(FullSizeImageActivity.class, full.intent).setup().get();
        ViewPager fullPager = fullSize.findViewById(R.id.pager);
        assertEquals(1, fullPager.getAdapter().getCount());
        assertEquals(0, fullPager.getCurrentItem());
        // A child in the full-size pager shows that its page was actually laid out, not just
        // counted.
        assertTrue(fullPager.getChildCount() > 0);
    }

    /** Idles first: the ButterKnife click listeners ignore a click until the previous one's frame has run. */
    private static void click(Activity activity, int id) {
        // Idles before the click so the previous click's frame has run and this one is not
        // ignored.
        TestSupport.waitFor(() -> true);
        activity.findViewById(id).performClick();
        // Idles after the click so work the click posted to the main looper has run before the
        // caller checks.
        TestSupport.waitFor(() -> true);
    }

    private RegisterActivity openRegister() {
        // The usertype extra "new" opens the screen for a fresh sign-up.
        Intent intent = new Intent(app, RegisterActivity.class).putExtra("usertype", "new");
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    /**
     * Sets all four text fields each time, so an earlier value never carries over between
     * validation steps.
     */
    private static void fill(Activity activity, String name, String password, String confirm, String email) {
        ((EditText) activity.findViewById(R.id.et_fullname)).setText(name);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        ((EditText) activity.findViewById(R.id.et_confirmpassword)).setText(confirm);
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
    }

    private static void pickBirthDate(Activity activity, int year, int month, int day) {
        click(activity, R.id.et_age);
        // The latest dialog is the date picker opened by tapping the birth-date field.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        // Pressing the positive button hands the date to the screen the way a user's confirmation
        // would.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the picker is dismissed, so the screen has handled the chosen date.
        TestSupport.waitFor(() -> !dialog.isShowing());
    }

    private static void signUpShows(Activity activity, int message) {
        click(activity, R.id.signup);
        // Compares against the most recent toast, which the sign-up tap must have just shown.
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the photo button and answers the system picker with a PNG. */
    private static void pickPhoto(Activity activity) throws Exception {
        click(activity, R.id.tv_add_photo);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The screen must ask for content of any image type through the system picker.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A fresh temporary file each call, so every pick hands over a separate file with the same
        // bytes.
        File png = File.createTempFile("photo", ".png");
        Files.write(png.toPath(), PNG);
        // Delivers RESULT_OK with a file URI as though the picker returned it, which starts the
        // screen's upload.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }
}
