/*
 * Shows the saved image held by AppSession and offers share, set-as and delete actions on it.
 * onCreate reads the image Uri from AppSession, displays it and wires each button. The share
 * actions pass that Uri to ShareHelper with a text naming the app and its store listing. Delete
 * follows one of two paths by API level: from R on, the system delete-consent screen is launched,
 * and an OK result under request code 101 navigates back; older versions delete the file and its
 * MediaStore row directly and navigate back at once. Back navigation either returns a result to
 * the caller or restarts the main activity, depending on AppSession's opened-for-result flag.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import appopen.AdState;

import app.ads.AppSession;
import app.ads.ShareHelper;

public class SENAPreviewActivity extends AppCompatActivity {
    SharedPreferences prefs;
    private Uri imageUri;
    int pendingDeleteIndex = 0;
    
    
    private void displayPreview() {
        // The check is made on AppSession's Uri, but the view is given the imageUri field captured
        // in onCreate.
        if (AppSession.getInstance().getImageUri() != null) {
            ImageView imageView = findViewById(R.id.imgPreview);
            imageView.setImageURI(imageUri);
        }
    }

    /**
     * Removes the MediaStore row whose data column equals the file's path. It tries the canonical
     * path first; if no row was deleted and the absolute path differs, it tries that path too. For
     * example, a path containing ".." has a canonical form that differs from its absolute form, so
     * a row stored under either one is found. Every exception is swallowed.
     */
    public static void deleteMediaFile(ContentResolver contentResolver, File file)
    {
        try {
            String path;
            try
            {
                path = file.getCanonicalPath();
            }
            catch(IOException ioexception)
            {
                // If resolving the canonical path fails, the absolute path is used for the first
                // query, and the second query is skipped because the two strings are equal.
                path = file.getAbsolutePath();
            }
            // Targets the external volume's general files table rather than one media type's
            // table.
            Uri uri = MediaStore.Files.getContentUri("external");
            if(contentResolver.delete(uri, "_data=?", new String[]{
                    path
            }) == 0)
            {
                String absolutePath = file.getAbsolutePath();
                if(!absolutePath.equals(path))
                    contentResolver.delete(uri, "_data=?", new String[] {
                            absolutePath
                    });
            }
        }
        catch(Exception e) {
        }
    }
    public void shareToFacebook() {
        ShareHelper.shareToApp(this, "com.facebook.katana", "Create by " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getPackageName(), imageUri);
    }

    public void shareToInstagram() {
        ShareHelper.shareToApp(this, "com.instagram.android", "Create by " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getPackageName(), imageUri);
    }

    public void shareToOtherApps() {
        ShareHelper.shareWithChooser(this, "Create by " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getPackageName(), imageUri);

    }

    public void onSetAsSelected() {

        // Clears AdState's loadOnResumeAppOpen flag before handing control to the chooser.
        // onDestroy sets it back from the stored preference.
        AdState.loadOnResumeAppOpen = false;
        launchSetAsChooser(AppSession.getInstance().getImageUri());
    }

    /**
     * Sends an attach-data intent through a chooser and grants read permission on the Uri so the
     * receiving app can open it as a PNG. Request code 200 has no branch in onActivityResult. An
     * ActivityNotFoundException is ignored.
     */
    private void launchSetAsChooser(Uri uri) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_ATTACH_DATA);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.setDataAndType(uri, "image/png");
            startActivityForResult(Intent.createChooser(intent, "Set As"), 200);
        } catch (ActivityNotFoundException activityNotFoundException) {
        }
    }

    /**
     * From R on, deletion goes through the consent dialog and back navigation waits for its
     * result. Before R, the file is deleted directly and back navigation runs whether or not
     * deletion succeeded. An exception skips the remaining steps without notice.
     */
    public void deleteImage() {
        try {
            File file = AppSession.getInstance().getImageFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                List<Uri> uris = new ArrayList();
                uris.add(AppSession.getInstance().getImageUri());
                requestDelete(uris, 0);
            } else {

                // The MediaStore row is removed only after the file itself was deleted.
                if (file.exists() && file.delete()) {

                    deleteMediaFile(getContentResolver(), file);

                }
                onBackPressed();
            }


        }
        catch (Exception e) {
        }
    }

    public void shareToWhatsapp() {
        ShareHelper.shareToApp(this, "com.whatsapp", "Create by " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getPackageName(), imageUri);
    }

    // set as delete options
    void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.setas_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();

                // Any item other than delete or set-as is consumed without action, because true is
                // returned for every item.
                if (itemId != R.id.delete) {
                    if (itemId == R.id.setas) {
                        onSetAsSelected();
                    }
                } else {
                    deleteImage();
                }

                return true;
            }
        });

        popup.show();
    }

    /**
     * Below R this records the index and does nothing more. From R on, the system asks the user to
     * approve deleting the listed Uris, and the outcome arrives in onActivityResult under request
     * code 101.
     */
    public void requestDelete(List<Uri> uris, int index) {

        pendingDeleteIndex = index;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            PendingIntent intentSender =
                    MediaStore.createDeleteRequest(getContentResolver(), uris);
            try {
                startIntentSenderForResult(intentSender.getIntentSender(), 101, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException ignored) {
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an approved delete navigates back. A declined one leaves the preview open.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {

        // When opened for result, the caller receives RESULT_OK and the flag is reset for the next
        // launch. Otherwise the main activity is brought forward with the activities above it
        // cleared, the tag flag is reset and AppSession's saved image is set to null.
        if (AppSession.getInstance().isOpenedForResult()) {

            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.anim_nav_out, R.anim.anim_still);
            AppSession.getInstance().setOpenedForResult(false);

        } else {
            Intent intent = new Intent(this, SENAMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            SENAPhotoEditorActivity.snapAdded = false;
            overridePendingTransition(R.anim.anim_prev_in, R.anim.anim_prev_out);
            AppSession.getInstance().setSavedImage(null);

        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_prev);

        prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);

        AppSession.getInstance().getImageFile();
        // A NullPointerException here leaves imageUri null, and the share actions then pass null
        // to ShareHelper.
        try {
            imageUri = AppSession.getInstance().getImageUri();
        } catch (NullPointerException e){ }
        displayPreview();

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHomeClicked(view);
            }
        });
        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view);
            }
        });

        findViewById(R.id.btn_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToFacebook();
            }
        });
        findViewById(R.id.btn_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWhatsapp();
            }
        });
        findViewById(R.id.btn_instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToInstagram();
            }
        });
        findViewById(R.id.btn_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToOtherApps();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the flag that onSetAsSelected cleared, reading the stored preference with false
        // as the default.
        AdState.loadOnResumeAppOpen = prefs.getBoolean("isLoadOnResumeAppOpen", false);
    }

    public void onHomeClicked(View view) {
        onBackPressed();
    }

}
