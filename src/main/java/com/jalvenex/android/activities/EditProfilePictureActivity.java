/*
 * Uploads a photo for the current account. The Add photo control opens the system picker for any
 * image. onActivityResult copies the picked content into a cache file and starts a multipart
 * upload with pref "userid". onSuccess stores the "data" object from the response in pref "data"
 * and then either opens the main screen or just closes. A failure only shows the server's message.
 */
package com.jalvenex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.jalvenex.android.R;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.utils.Common;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Adds a photo to the account: the user picks one with the system picker, it is uploaded and the
 * updated user is stored in pref "data". Opened after sign-up (no extras) it then goes on to the
 * main screen; opened with "isnewuser" "0" it returns to the screen that opened it.
 */
public class EditProfilePictureActivity extends AppCompatActivity implements ResponseDelegate {
    /**
     * Request code that onActivityResult checks, so results for other requests are ignored.
     */
    private static final int PICK_IMAGE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_picture);
        findViewById(R.id.tv_add_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with no URI does nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The picked content is copied to a file, which the multipart upload sends.
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(data.getData()));
            // The extension comes from the content's MIME type, for example image/png gives
            // upload.png; with no known extension it is upload.jpg. Each pick overwrites the same
            // cache file.
            File file = new File(getCacheDir(), "upload." + (extension == null ? "jpg" : extension));
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                // Copies 8 KB at a time; read returns -1 at the end of the content.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();
                // The upload starts only after both streams are closed, so the whole file has been
                // written.
                serverRequestForUploadImage(file);
            } catch (IOException e) {
                // If reading or writing fails, the error is logged and nothing is uploaded.
                e.printStackTrace();
            }
        }
    }

    private void serverRequestForUploadImage(File file) {
        RequestedServiceDataModel requestedServiceDataModel = new RequestedServiceDataModel(this, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-user.php");
        baseRequestData.setTag(109);
        baseRequestData.setServiceType(2);
        requestedServiceDataModel.putQurry("userid", Common.getPreferences(this, "userid"));
        // The file is sent under the field name "image", next to the "userid" field.
        requestedServiceDataModel.putFiles("image", file);
        requestedServiceDataModel.setWebServiceType("UPLOAD-IMAGE");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.executeRequestNotCancleProgressbar();
    }

    @Override
    public void onNoNetwork(String message, BaseRequestData baseRequestData) {
        Common.showToast(this, getString(R.string.please_check_internet_connection));
    }

    @Override
    public void onSuccess(String message, String data, BaseRequestData baseRequestData) {
        try {
            // Only the inner "data" object is stored. If the response does not parse, the error is
            // logged and the screen stays open.
            Common.SetPreferences(this, "data", new JSONObject(data).getJSONObject("data").toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // With no extra the value is null, not "0", so this is the new-user path. CLEAR_TASK with
        // NEW_TASK replaces the whole task with the main screen. With "0" the activity just
        // finishes.
        if (!"0".equals(getIntent().getStringExtra("isnewuser"))) {
            Intent main = new Intent(this, CommnNavigationActivity.class);
            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(main);
        }
        finish();
    }

    @Override
    public void onFailure(String message, String data, BaseRequestData baseRequestData) {
        // The server's message is shown to the user as given.
        Common.showToast(this, message);
    }
}
