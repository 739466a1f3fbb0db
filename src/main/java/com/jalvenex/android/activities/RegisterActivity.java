/*
 * Runs the sign-up screen: it collects name, password, email, birth date and gender, finds the
 * device's country, and sends everything to the server. onCreate binds the views, prepares the
 * form (prefilling it from intent extras for an "old" user) and calls startUpdatesButtonHandler.
 * getLastLocation, called back through the parent class, stores lat/log and reverse-geocodes them
 * into countryname. onResume fills accountid from the current AccountKit account. Tapping signup
 * needs connectivity and a country. It then goes through checkValidation and
 * serverRequestForSignUp, and onSuccess for tag 102 saves the returned user data and opens the
 * next screen.
 */
package com.jalvenex.android.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jalvenex.android.R;
import com.jalvenex.android.fonts.RegularEditText;
import com.jalvenex.android.fonts.RegularTextView;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.utils.Common;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends LocationGettingActivity implements ResponseDelegate {
    @Bind(R.id.et_fullname)
    RegularEditText etFullname;
    @Bind(R.id.et_password)
    RegularEditText etPassword;
    @Bind(R.id.et_confirmpassword)
    RegularEditText etConfirmpassword;
    @Bind(R.id.et_email)
    RegularEditText etEmail;
    @Bind(R.id.et_age)
    RegularTextView etAge;
    @Bind(R.id.tv_male)
    RegularTextView tvMale;
    @Bind(R.id.tv_female)
    RegularTextView tvFemale;
    @Bind(R.id.signup)
    Button signup;
    private RequestedServiceDataModel requestedServiceDataModel;
    private Intent intent;
    Boolean termsselected = true;
    private String gender = "";
    /**
     * lat and log hold the latest fix from getLastLocation; until one arrives they stay 0.0 and
     * are sent as the text "0.0".
     */
    private double lat;
    private double log;
    /**
     * Stays empty unless setDefaultData fills it from the extras; it is sent as facebook_id and
     * saved as "pass" after a successful sign-up.
     */
    private String fb_id="";
    /**
     * An empty countryname marks that no location has been geocoded yet; the signup case checks it
     * before validating.
     */
    private String countryname = "";
    private String current_work="";
    /**
     * Remains null until the AccountKit callback in onResume succeeds, and is sent as account_id
     * either way.
     */
    private String accountid;
    private boolean foundLocation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Must come after setContentView so the ids resolve, and before SetBodyFromXML, which uses
        // the bound fields.
        ButterKnife.bind(this);
        SetBodyFromXML();
        // signup repeats this same call while countryname is still empty.
        startUpdatesButtonHandler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onError does nothing, so a failed lookup leaves accountid at its previous value, null on
        // first entry.
        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
            @Override
            public void onSuccess(final Account account) {
                accountid = account.getId();
            }

            @Override
            public void onError(final AccountKitError error) {
            }
        });
    }

    private void SetBodyFromXML() {
        intent = new Intent();
        Typeface tfs = Typeface.createFromAsset(getAssets(), "gotham_book_regular.otf");
        etPassword.setTypeface(tfs);
        // The PasswordTransformationMethod masks the typed characters in both password fields.
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etConfirmpassword.setTypeface(tfs);
        etConfirmpassword.setTransformationMethod(new PasswordTransformationMethod());
        // A "usertype" of "old" means the form is prefilled from the other extras.
        if (getIntent().getStringExtra("usertype").equals("old")) {
            getIntent().getStringExtra("data");
            setDefaultData();
        }
        // When the name field loses focus, its text is replaced with smalletter's result, for
        // example "john doe" becomes "John Doe ".
        etFullname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {

                if (!hasFocus) {
                    String capitalized = smalletter(etFullname.getText().toString());
                    etFullname.setText(capitalized);
                }
            }
        });

    }

    /**
     * Copies the name, email, date of birth, fb_id and current_work extras into the form. A
     * "gender" extra equal to "male" selects male; any other value selects female. The tab icons
     * and the gender field are set the same way as in onClick.
     */
    private void setDefaultData() {

        etFullname.setText(getIntent().getStringExtra("name"));
        etEmail.setText(getIntent().getStringExtra("email"));
        etAge.setText(getIntent().getStringExtra("dob"));
        fb_id=getIntent().getStringExtra("fb_id");

        current_work=getIntent().getStringExtra("current_work");
        // A missing current_work extra becomes "", so profession is always sent as a string.
        if(current_work==null){
            current_work="";
        }else{
            current_work=current_work;
        }
        Log.v("FACCC",fb_id);
        if (getIntent().getStringExtra("gender").equals("male")) {
            tvMale.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.male_tabactive), null, null, null);
            tvFemale.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.female), null, null, null);
            gender = "MALE";
        } else {
            tvFemale.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.female_tabactive), null, null, null);
            tvMale.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.male), null, null, null);
            gender = "FEMALE";
        }
    }

    /**
     * Handles four views through one switch on the id; the ViewBinder wires each of these views to
     * this method.
     */
    @OnClick({R.id.et_age, R.id.tv_female, R.id.tv_male, R.id.signup})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_age:
                // This format is also the "dob" value sent to the server, in ASCII digits whatever
                // the device locale.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Calendar newCalendar = Calendar.getInstance();
                // The picker opens on today's date.
                DatePickerDialog datepicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        DateFormat dfs = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        Date date = new Date();
                        // DatePicker reports a zero-based month, which is what Calendar.set
                        // expects.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        Date now = null;
                        try {
                            // Formatting and then parsing both dates with yyyy-MM-dd drops the
                            // time of day, so the age is compared by calendar date only.
                            now = dfs.parse(dfs.format(date));
                            Date birthDate = dfs.parse(dateFormatter.format(newDate.getTime()));
                            int diffyear = getDiffYears(birthDate, now);
                            // Dates under 18 years old clear the field and show a toast; an
                            // accepted date is shown in the field and later sent as dob.
                            if (diffyear >= 18) {
                                etAge.setText(dateFormatter.format(newDate.getTime()));
                            } else {
                                etAge.setText("");
                                Common.showToast(getApplicationContext(), getString(R.string.your_age_should_be_min));
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                datepicker.show();
                break;

            case R.id.tv_female:
                // The two tabs swap active and inactive icons, and gender takes the value sent to
                // the server.
                tvFemale.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.female_tabactive), null, null, null);
                tvMale.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.male), null, null, null);
                gender = "FEMALE";
                break;
            case R.id.tv_male:
                tvMale.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.male_tabactive), null, null, null);
                tvFemale.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.female), null, null, null);
                gender = "MALE";
                break;
            case R.id.signup:

                if (Common.getConnectivityStatus(this)) {

                    // With no country yet, the tap only restarts location updates, and the user
                    // must tap again once a country has been found.
                    if (countryname.equals("")) {
                       startUpdatesButtonHandler();

                    } else {
                        checkValidation();
                    }
                }
                else {
                    Common.showToast(RegisterActivity.this, getString(R.string.please_check_internet_connection));
                }
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    private void checkValidation() {

        // The checks run in order, and only the first failing one shows its toast; the request is
        // sent only when all pass.
        if (etFullname.getText().toString().trim().equalsIgnoreCase("")) {
            Common.showToast(this, getString(R.string.please_enter_full_name));
        } else if (etPassword.getText().toString().trim().equalsIgnoreCase("")) {
            Common.showToast(this, getString(R.string.please_enter_password));
        } else if (etPassword.length() < 6 || etPassword.length() > 16) {

            Common.showToast(this, getString(R.string.password_length_must_between_characters));
        } else if (etConfirmpassword.getText().toString().trim().equalsIgnoreCase("")) {
            Common.showToast(this, getString(R.string.please_enter_confirm_password));
        } else if (!etPassword.getText().toString().trim().equals(etConfirmpassword.getText().toString().trim())) {
            Common.showToast(this, getString(R.string.please_enter_same_confirm_password));
        } else if (etEmail.getText().toString().trim().equalsIgnoreCase("")) {
            Common.showToast(this, getString(R.string.please_enter_email_address));
        } else if (Common.isValidEmail(etEmail.getText().toString().trim()) == false) {
            Common.showToast(this, getString(R.string.please_enter_valid_email_address));
        } else if (etAge.getText().toString().trim().equalsIgnoreCase("")) {
            Common.showToast(this, getString(R.string.please_selet_date_of_birth));
        } else if (gender.equalsIgnoreCase("")) {
            Common.showToast(this, getString(R.string.please_select_gender));
        } else {
            // Connectivity is checked again just before sending.
            if (Common.getConnectivityStatus(this)) {
                Common.hideKeyboard(this);
                serverRequestForSignUp();
            } else {
                Common.showToast(this, getString(R.string.please_check_internet_connection));
            }
        }


    }

    /**
     * Builds the sign-up request. Tag 102 is the value onSuccess switches on to recognise this
     * reply. Each form value, the location, the device token, the AccountKit id, the country and
     * the referral data are added as a query parameter through putQurry.
     */
    private void serverRequestForSignUp() {
        requestedServiceDataModel = new RequestedServiceDataModel(this, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-user.php");
        baseRequestData.setTag(102);
        baseRequestData.setServiceType(2);
        requestedServiceDataModel.putQurry("email", etEmail.getText().toString().trim());
        requestedServiceDataModel.putQurry("name", etFullname.getText().toString().trim());
        requestedServiceDataModel.putQurry("password", etPassword.getText().toString().trim());
        requestedServiceDataModel.putQurry("device_type", "ANDROID");
        requestedServiceDataModel.putQurry("dob", etAge.getText().toString().trim());
        requestedServiceDataModel.putQurry("lat", "" + lat);
        requestedServiceDataModel.putQurry("long", "" + log);
        requestedServiceDataModel.putQurry("device_token", FirebaseInstanceId.getInstance().getToken());
        requestedServiceDataModel.putQurry("gender", gender);
        requestedServiceDataModel.putQurry("account_id", accountid);
        requestedServiceDataModel.putQurry("country_name", countryname);
        requestedServiceDataModel.putQurry("facebook_id", fb_id);
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        requestedServiceDataModel.putQurry("referral_deviceid", android_id);
        // The referral values come from "refferral_data" and default to "" when absent; onSuccess
        // clears that store after sign-up.
        requestedServiceDataModel.putQurry("referral_userid", getSharedPreferences("refferral_data", Context.MODE_PRIVATE).getString("user_id", ""));
        requestedServiceDataModel.putQurry("referral_code", getSharedPreferences("refferral_data", Context.MODE_PRIVATE).getString("code", ""));
        requestedServiceDataModel.putQurry("profession", current_work);
        requestedServiceDataModel.setWebServiceType("SIGNUP");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        // This activity was passed in as the ResponseDelegate, so the reply comes back through
        // onSuccess or onFailure below.
        requestedServiceDataModel.execute();
    }

    @Override
    public void onNoNetwork(String message, BaseRequestData baseRequestData) {

    }

    @Override
    public void onSuccess(String message, String data, BaseRequestData baseRequestData) {

        // Only tag 102, the sign-up request, is handled; any other tag is ignored.
        switch (baseRequestData.getTag()) {
            case 102:
                try {

                    JSONObject jsonObject = new JSONObject(data);
                    Log.v("datasss", data);
                    // getString and getJSONObject throw JSONException when a key is missing; the
                    // catch below then only prints it, and the screen stays open.
                    Common.SetPreferences(this, "userid", jsonObject.getString("userid"));
                    Common.SetPreferences(this, "self_defeating_time", jsonObject.getString("self_defeating_time"));
                    SharedPreferences preferences = getSharedPreferences("pref_login", Context.MODE_PRIVATE);
                    SharedPreferences referralPreferences = getSharedPreferences("refferral_data", Context.MODE_PRIVATE);
                    // The referral data is cleared once sign-up succeeds, so later requests do not
                    // send it again.
                    referralPreferences.edit().clear().commit();
                    SharedPreferences.Editor editor = preferences.edit();
                    // fb_id is stored under "pass" in pref_login.
                    editor.putString("pass", fb_id).commit();
                    Common.SetPreferences(this, "data", jsonObject.getJSONObject("data").toString());
                    JSONArray jsonimagearray = jsonObject.getJSONObject("data").getJSONArray("images");
                    // An empty images array leads to the profile picture screen, and any images
                    // lead to the main navigation. Both intents clear the task, so Back cannot
                    // return to registration.
                    if(jsonimagearray.length()==0){
                        Intent intent = new Intent(this, EditProfilePictureActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }else{
                        Intent main = new Intent(RegisterActivity.this,CommnNavigationActivity.class);
                        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(main);
                        finish();
                    }




                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onFailure(String message, String data, BaseRequestData baseRequestData) {

        // The message received from the request layer is shown as it is.
        Common.showToast(this, message);

    }

    /**
     * Splits on single spaces, upper-cases the first character of each non-empty word and joins
     * the words with one trailing space. For example "john  doe" splits into "john", "" and "doe",
     * which gives "John Doe ". The other letters are left as they are, so "jOHN" becomes "JOHN".
     * If an exception is thrown, the words built up to that point are returned.
     */
    String smalletter(String str) {
        StringBuffer s = new StringBuffer();
        try {
            String[] words = str.split(" ");
            for (String wordss : words) {
                char[] letter = wordss.trim().toCharArray();
                // consecutive or leading spaces give empty words
                if (letter.length == 0) {
                    continue;
                }
                letter[0] = Character.toUpperCase(letter[0]);
                String capitalizedWord = new String(letter);
                s.append(capitalizedWord).append(" ");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("smalle", s.toString());
        return s.toString();
    }

    /**
     * Counts whole years from first to last: it takes the year difference and subtracts one when
     * last's month and day fall before first's. For example, a first date in June on the 20th and
     * a last date 18 years later in June on the 19th give 18 - 1 = 17.
     */
    public static int getDiffYears(Date first, Date last) {
        Calendar a = getCalendar(first);
        Calendar b = getCalendar(last);
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) ||
                (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }

    /**
     * Locale.US gives a Gregorian calendar, so YEAR, MONTH and DATE are read the same way on every
     * device.
     */
    public static Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }

    @Override
    public void enablebutton() {
        super.enablebutton();
    }

    @Override
    public void disablebutton() {
        super.disablebutton();
    }

    /**
     * Reverse geocodes only while online; countryname changes only when at least one address comes
     * back with a country name.
     */
    @Override
    public void getLastLocation(Location location) {
        super.getLastLocation(location);
        // The coordinates are stored before the connectivity check, so they are sent even when the
        // geocoding is skipped.
        lat = location.getLatitude();
        log = location.getLongitude();
        System.out.println("lat log" + "" + lat + "" + log);
        if (Common.getConnectivityStatus(this)) {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = null;
            try {
                // Asks for at most one address for the fix.
                addresses = geocoder.getFromLocation(lat, log, 1);
                if (addresses != null && addresses.size() > 0) {

                    Address address = addresses.get(0);
                    // The assembled address text is only printed; only the country name is kept.
                    StringBuilder addressText = new StringBuilder();
                    for (int i = 0; i < 2; i++) {
                        addressText.append(address.getAddressLine(i)).append(" ");
                    }

                    addressText.append(address.getLocality()).append(" ");
                    addressText.append(address.getCountryName()).append(" ");
                    String addres = addressText.toString();
                    System.out.println("Location data" + addres);
                    if (address.getCountryName() != null) {
                        countryname = address.getCountryName();
                    }
                }
            } catch (IOException e) {
                // A geocoder IOException is only printed, and countryname keeps its old value, so
                // signup may keep restarting location updates.
                e.printStackTrace();
            }
        } else {
            Common.showToast(this, getString(R.string.please_check_internet_connection));
        }


    }
}
