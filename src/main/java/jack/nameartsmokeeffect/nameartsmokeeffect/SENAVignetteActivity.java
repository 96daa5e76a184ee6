/*
 * Applies a vignette to the shared AppConstants.placeholderImage and saves the result as a gallery
 * image. Intensity, feather and color controls drive a VignetteImageView. The save button calls
 * prepareOutput, then after 500 ms runs SaveImageTask, which renders the view to a PNG in the
 * public Pictures/<save_folder_name> folder. The task registers the file with MediaStore, stores
 * its file and URI in AppSession, and opens SENAPreviewActivity. A click counter in
 * SharedPreferences decides when full-screen ads are prepared and shown on save and on exit.
 * placeholderImage must already be set when the activity is created, since onCreate sizes the
 * layout from it.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import app.ads.AdManager;
import app.ads.AppConstants;
import app.ads.AppSession;
import app.ads.AppUtils;

import jack.nameartsmokeeffect.nameartsmokeeffect.view.ColorPickerSeekBar;
import jack.nameartsmokeeffect.nameartsmokeeffect.view.VignetteImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class SENAVignetteActivity extends AppCompatActivity {

    boolean adsShown = false;
    VignetteImageView vignetteView;
    RelativeLayout container;
    AdManager adHelper;
    AlertDialog dialog = null;
    ProgressDialog progressDialog = null;
    /**
     * Vignette intensity in the view's units, kept so a color change can reapply it.
     */
    int intensity;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * TotalCount starts at 0 and ClickCount defaults to 2, and the check runs before the
     * increment, so ads show on the 1st, 3rd, 5th… call: counts 0, 2, 4 pass 0 % 2 == 0, and 1, 3
     * do not. The count is persisted after every call, whether or not an ad showed.
     */
    private void countClickAndShowAds() {
        int totalCount = prefs.getInt("TotalCount", 0);
        int clickCount = prefs.getInt("ClickCount", 2);
        if (totalCount % clickCount == 0) {//call ad
            showAdsByPolicy();
        }

        if (totalCount % clickCount == 0) {
            showSaveAds();
        }


        totalCount = totalCount + 1;
        prefsEditor.putInt("TotalCount", totalCount);
        prefsEditor.commit();
        prefsEditor.apply();
    }

    /**
     * Returns a content URI of the form EXTERNAL_CONTENT_URI/<id> for the matching row, or null
     * when MediaStore has no row for that path; the cursor is closed on both paths.
     */
    public static Uri getMediaUri(Context context, File f) {
        Uri photoUri;
        String path = f.getAbsolutePath();
        String id;

        // Look up the MediaStore row whose data path equals the file's absolute path
        Cursor c = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);

        if (c != null && c.moveToFirst()) {
            id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID)) + "";
            c.close();
            photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        } else {
            if (c != null) {
                c.close();
            }
            photoUri = null;
        }
        return photoUri;

    }

    /**
     * "SaveFull" selects the ad network to prepare: admob, adx, or both; any other value,
     * including the "blank" default, prepares nothing.
     */
    private void showAdsByPolicy() {
        if (prefs.getString("SaveFull", "blank").equals("admob")) {
            adHelper.prepareFullScreen(this, this);
        } else if (prefs.getString("SaveFull", "blank").equals("adx")) {
            adHelper.prepareAdxFullScreen(this, this);
        } else if (prefs.getString("SaveFull", "blank").equals("both")) {
            adHelper.prepareFullScreen(this, this);
            adHelper.prepareAdxFullScreen(this, this);
        }
    }

    /**
     * Sends a media-scanner broadcast for the given path; saveVignetteImage passes the save
     * directory rather than the single file.
     */
    public static void scanMediaFile(Context context, String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Runs from SaveImageTask.doInBackground, off the UI thread. Writes
     * IMG_<currentTimeMillis>.png, scaled to AppUtils.canvasWidth wide by AppUtils.canvasHeight high.
     * It then inserts a MediaStore row and records the file and its URI in AppSession. Returns
     * false, with nothing inserted or recorded, when the PNG cannot be written.
     */
    private boolean saveVignetteImage() {
        String folder;
        folder = getResources().getString(R.string.save_folder_name);
        File myDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                folder);

        // The folder may not exist on the first save, so it is created before the file is opened.
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        long time = System.currentTimeMillis();
        String photoName = "IMG_" + time + ".png";
        File file = new File(myDir, photoName);
        if (file.exists())
            file.delete();
        findViewById(R.id.image_view).setDrawingCacheEnabled(true);
        findViewById(R.id.image_view).buildDrawingCache();
        // Captures image_view at its current on-screen size, then rescales to the canvas size
        // without filtering, so the saved PNG's dimensions do not depend on the screen.
        Bitmap layoutBitmap = captureView(findViewById(R.id.image_view));
        layoutBitmap = Bitmap.createScaledBitmap(layoutBitmap, AppUtils.canvasWidth, AppUtils.canvasHeight, false);

        try (FileOutputStream out = new FileOutputStream(file)) {
            layoutBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.TITLE, photoName);
        values.put(MediaStore.Images.Media.DESCRIPTION, "Name Art Maker Application Android");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // Bucket id is the hash of the lowercased full file path, and the display name is the
        // lowercased file name.
        values.put(MediaStore.Images.Media.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
        // The first insert includes the "_data" path column; if that insert throws, it is retried
        // with the same values minus "_data".
        try {
            values.put("_data", file.getAbsolutePath());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, photoName);
            values.put(MediaStore.Images.Media.DESCRIPTION, "Name Art Maker Application Android");
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        findViewById(R.id.canvas_frame_container).setDrawingCacheEnabled(false);
        // AppSession receives the file and its MediaStore URI; the URI is null when getMediaUri
        // finds no row.
        AppSession.getInstance().setImageFile(file);
        SENAVignetteActivity.scanMediaFile(getApplicationContext(), myDir.getAbsolutePath());
        AppSession.getInstance().setImageUri(SENAVignetteActivity.getMediaUri(getApplicationContext(), file));
        return true;
    }

    /**
     * In "both" mode the SaveFullAds flag alternates the networks, starting with AdMob: the first
     * qualifying save shows AdMob and sets the flag false, and the next shows AdX and sets it true
     * again.
     */
    private void showSaveAds() {

        if (prefs.getString("SaveFull", "blank").equals("admob")) {
            adHelper.postAFullShow();
        } else if (prefs.getString("SaveFull", "blank").equals("adx")) {
            adHelper.postAdxFullShow();
        } else if (prefs.getString("SaveFull", "blank").equals("both")) {
            if (prefs.getBoolean("SaveFullAds", true)) {
                adHelper.postAFullShow();
                prefsEditor.putBoolean("SaveFullAds", false);
            } else {
                adHelper.postAdxFullShow();
                prefsEditor.putBoolean("SaveFullAds", true);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }

    }

    /**
     * "Home Screen" opens SENAMainActivity with CLEAR_TOP; "Previous Screen" falls to default and
     * just finishes. Either choice counts a click for ads.
     */
    public void showExitDialog() {
        CharSequence[] optionList = {"Home Screen",
                "Previous Screen"};
        AlertDialog.Builder alertDialog_Builder = new AlertDialog.Builder(
                SENAVignetteActivity.this);
        alertDialog_Builder.setTitle("Choose where to go !");
        alertDialog_Builder.setItems(optionList, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intent = new Intent(
                                        SENAVignetteActivity.this,
                                        SENAMainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                break;

                            default:
                                break;
                        }
                        countClickAndShowAds();
                        finish();

                    }
                });

        dialog = alertDialog_Builder.create();
        dialog.show();
    }

    /**
     * The view must already be laid out, because Bitmap.createBitmap throws for a zero width or
     * height.
     */
    public Bitmap captureView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 is the preview launched after a successful save; on return the vignette view
        // is refreshed.
        if (requestCode == 100) {
            vignetteView.refresh();
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vignette);

        prefs = getSharedPreferences(getString(R.string.pref_file), MODE_PRIVATE);
        prefsEditor = prefs.edit();
        adHelper = new AdManager(getApplicationContext());
        container = findViewById(R.id.canvas_frame_container);
        // The canvas container is sized to the image's pixel dimensions and centered, so the
        // captured view matches the bitmap's size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppConstants.placeholderImage.getWidth(), AppConstants.placeholderImage.getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(params);


        vignetteView = findViewById(R.id.image_view);
        vignetteView.setImageBitmap(AppConstants.placeholderImage);
        vignetteView.setDisplayType(ImageViewTouchBase.DisplayType.NONE);


        SeekBar intensitySeekBar = findViewById(R.id.intensity_bar);
        SeekBar featherSeekBar = findViewById(R.id.feather_bar);

        // intensity stays in view units; the bar shows it as (v + 100) / 2, so a view value of 0
        // becomes progress 50.
        intensity = vignetteView.getVignetteIntensity();
        intensitySeekBar.setProgress((intensity + 100) / 2);
        // Feather is a 0..1 float shown as a 0..100 bar, so feather 0.35 becomes progress 35.
        featherSeekBar.setProgress((int) (vignetteView.getVignetteFeather() * 100));

        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the mapping above: progress 75 gives intensity 50, and progress 50
                // gives 0.
                intensity = progress * 2 - 100;
                vignetteView.setVignetteIntensity(intensity);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        featherSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                vignetteView.setVignetteFeather(progress / 100.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ColorPickerSeekBar color_seek_bar = findViewById(R.id.color_seek_bar);
        color_seek_bar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                vignetteView.setVignetteColor(color);
                // The stored intensity is reapplied right after the color is set, keeping the
                // strength chosen on the intensity bar.
                vignetteView.setVignetteIntensity(intensity);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // prepareOutput runs first, and the 500 ms delay lets the view redraw before
                // SaveImageTask captures it.
                vignetteView.prepareOutput();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new SaveImageTask().execute();
                    }
                }, 500);
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * doInBackground returns whether the PNG was written; only then does onPostExecute report
     * success and open the preview.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return saveVignetteImage();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog from onPreExecute is dismissed before either outcome is reported.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!result) {
                Toast.makeText(SENAVignetteActivity.this, "Save failed !", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(SENAVignetteActivity.this, "Saved Successfully",
                    Toast.LENGTH_SHORT).show();
            startActivityForResult(new Intent(SENAVignetteActivity.this,
                    SENAPreviewActivity.class), 100);
            // Ads are counted only after a successful save, since a failed save returns above.
            countClickAndShowAds();

        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SENAVignetteActivity.this);
            progressDialog.setMessage("Saving...");
            progressDialog.show();
        }
    }
}
