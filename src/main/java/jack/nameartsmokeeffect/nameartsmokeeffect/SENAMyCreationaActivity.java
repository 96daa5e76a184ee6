/*
 * Gallery of the images the app has saved. It queries the media store for pictures whose path
 * contains the app's folder under the public Pictures directory and shows them in a three-column
 * grid through CreationAdapter. Loading runs in LoadImagesTask on the thread pool behind a
 * progress dialog, on create and again whenever the preview screen returns RESULT_OK. openPreview
 * and, when enabled, back press advance a persisted counter that triggers a full-screen ad on some
 * calls. A banner slot is revealed once at least one image exists.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.util.ArrayList;

import app.editor.adapter.CreationAdapter;
import app.ads.AdManager;

public class SENAMyCreationaActivity extends Activity {

    CreationAdapter adapter;
    /**
     * Replaced with a new list on each load, which runs on a background thread, and read on the
     * main thread after the task finishes.
     */
    ArrayList<Uri> imageUris = new ArrayList<>();
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    AdManager adManager;

    /**
     * Loads a standard banner into the slot. "AllNative" picks "admob" or "adx", and under "both"
     * the "AllNativeAds" flag alternates them starting with admob; any other value hides the
     * container.
     */
    private void loadNativeAd(RelativeLayout ll_container) {
        if (preferences.getString("AllNative", "blank").equals("admob")) {
            adManager.loadBanner(getApplicationContext(), ll_container, AdSize.BANNER, false);
        } else if (preferences.getString("AllNative", "blank").equals("adx")) {
            adManager.loadAdxBanner(getApplicationContext(), ll_container, AdSize.BANNER, false);
        } else if (preferences.getString("AllNative", "blank").equals("both")) {
            if (preferences.getBoolean("AllNativeAds", true)) {
                adManager.loadBanner(getApplicationContext(), ll_container, AdSize.BANNER, false);

                preferencesEditor.putBoolean("AllNativeAds", false);
            } else {
                adManager.loadAdxBanner(getApplicationContext(), ll_container, AdSize.BANNER, false);

                preferencesEditor.putBoolean("AllNativeAds", true);
            }
            preferencesEditor.commit();
            preferencesEditor.apply();
        } else {
            ll_container.setVisibility(View.GONE);
        }
    }

    /**
     * Under "both", both networks are prepared, because showFullAd picks which one to show only
     * afterwards.
     */
    private void loadFullAd() {
        if (preferences.getString("AllFull", "blank").equals("admob")) {
            adManager.prepareFullScreen(this, this);
        } else if (preferences.getString("AllFull", "blank").equals("adx")) {
            adManager.prepareAdxFullScreen(this, this);
        } else if (preferences.getString("AllFull", "blank").equals("both")) {
            adManager.prepareFullScreen(this, this);
            adManager.prepareAdxFullScreen(this, this);
        }
    }

    /**
     * Under "both", "AllFullAds" alternates the shown network starting with admob when unset. Any
     * other "AllFull" value shows nothing.
     */
    private void showFullAd() {
        if (preferences.getString("AllFull", "blank").equals("admob")) {
            adManager.postAFullShow();
        } else if (preferences.getString("AllFull", "blank").equals("adx")) {
            adManager.postAdxFullShow();
        } else if (preferences.getString("AllFull", "blank").equals("both")) {
            if (preferences.getBoolean("AllFullAds", true)) {


                adManager.postAFullShow();
                preferencesEditor.putBoolean("AllFullAds", false);
            } else {
                adManager.postAdxFullShow();
                preferencesEditor.putBoolean("AllFullAds", true);
            }
            preferencesEditor.commit();
            preferencesEditor.apply();
        }
    }

    // Shows a full-screen ad on every "ClickCount"-th call.
    private void updateAdCounter() {
        // With the default ClickCount of 2 and TotalCount starting at 0: call 1 sees 0 and shows
        // an ad, call 2 sees 1 and shows none, call 3 sees 2 and shows an ad. A stored ClickCount
        // of 0 makes the modulo throw ArithmeticException.
        if (preferences.getInt("TotalCount", 0) % preferences.getInt("ClickCount", 2) == 0) {
            loadFullAd();
            showFullAd();
        }
        // The counter advances on every call, whether or not an ad was shown.
        preferencesEditor.putInt("TotalCount", preferences.getInt("TotalCount", 0) + 1);
        preferencesEditor.commit();
        preferencesEditor.apply();
    }

    /**
     * Matches rows whose DATA path contains the folder path anywhere, using LIKE with % on both
     * sides, and builds a content URI from each _ID. Any exception, including a null cursor,
     * yields an empty list.
     */
    public ArrayList getImageUris() {
        ArrayList<Uri> uris = new ArrayList<>();
        try {
            File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String pathToImages = sd.getAbsolutePath() + "/" + getResources().getString(R.string.app_folder_name);
            String[] projection = new String[]{MediaStore.Images.Media._ID};
            String SELECTION = MediaStore.Images.Media.DATA + " like ? ";
            String[] SELECTION_ARGS = new String[]{
                    "%" + pathToImages + "%"
            };
            ContentResolver contentResolver = getApplicationContext().getContentResolver();
            Cursor cursor =
                    contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                            SELECTION, SELECTION_ARGS, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(columnIndex);
                Uri contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        Integer.toString(id));
                uris.add(contentUri);
            }
            cursor.close();
        } catch (Exception e) {
            uris.clear();
        }
        return uris;
    }

    /**
     * doInBackground delegates to loadImages, and onPostExecute to onImagesLoaded. The Boolean
     * result is always false.
     */
    public class LoadImagesTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog progressDialog;

        protected Boolean loadImages(Void... params) {
            // Runs off the main thread and reassigns the activity's imageUris field.
            imageUris.clear();
            imageUris = getImageUris();
            return false;
        }

        protected void onImagesLoaded(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            try {
                // The banner slot is shown here once images exist; this path never hides it again.
                if (imageUris != null && imageUris.size() >= 1) {
                    RelativeLayout ll_container = findViewById(R.id.linearNAd);
                    ll_container.setVisibility(View.VISIBLE);
                    loadNativeAd(ll_container);
                }
                // Any exception in this block is swallowed, and if it comes from the ad load, the
                // adapter update is skipped as well.
                if (imageUris != null && adapter != null) {
                    adapter.setUris(imageUris);
                }
            } catch (Exception e) {
            }
        }

        LoadImagesTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SENAMyCreationaActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return this.loadImages(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onImagesLoaded(result);
        }
    }

    public void openPreview() {
        // Request code 100 ties the result back to onActivityResult, which then reloads the grid.
        startActivityForResult(new Intent(this, SENAPreviewActivity.class), 100);
        updateAdCounter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Images are reloaded only when the preview reports success.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            new LoadImagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }


    @Override
    public void onBackPressed() {
        // Back advances the ad counter only when the "isBackShow" preference is true.
        if (preferences.getBoolean("isBackShow", false)) {
            updateAdCounter();
        }
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_creations);
        preferences = getSharedPreferences(getString(R.string.app_preferences_name), Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        adManager = new AdManager(getApplicationContext());

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        RelativeLayout ll_container = findViewById(R.id.linearNAd);
        // Kept hidden until a load finds at least one image.
        ll_container.setVisibility(View.GONE);

        RecyclerView creationsRecycler = findViewById(R.id.creationsRecycler);
        creationsRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new CreationAdapter(this);
        creationsRecycler.setAdapter(adapter);
        new LoadImagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
