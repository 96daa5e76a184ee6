/*
 * Lets the user pick a sticker, preview it, tint or fade it, and hand it back through the shared
 * AppConstants.placeholderImage. A horizontal Gallery lists categories: bundled icons from the
 * assets folder StickerIcon (names ending in ".png") plus each directory under
 * AppUtils.storagePath + "Stickers/". Selecting a category fills a four-column RecyclerView grid
 * with asset paths or absolute file paths. loadAssetImage or loadFileImage then decodes one
 * sticker into placeholderImage and shows the preview layout. The hue and alpha bars re-render
 * from that untouched bitmap through applyHueAndAlpha, and done_button bakes the result into
 * placeholderImage before finishing with RESULT_OK.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import app.ads.AppConstants;
import app.ads.AppUtils;

import jack.nameartsmokeeffect.nameartsmokeeffect.pack.SENAStickerPackActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class SENAStickerActivity extends AppCompatActivity {
    Gallery stickerGallery;
    StickerAdapter galleryAdapter;
    app.editor.adapter.StickerAdapter gridAdapter;
    String currentFolder;
    /**
     * Mixed category list read live by the Gallery adapter: asset icon file names containing
     * ".png" and bare folder names of downloaded packs; the ".png" test decides which source a
     * position refers to.
     */
    ArrayList<String> stickerNames = new ArrayList<>();
    /**
     * Target hue in degrees; applyHueAndAlpha rejects values outside 0..360.
     */
    int hue = 0;
    /**
     * Paint alpha used when drawing the sticker, 0 (invisible) to 255 (opaque).
     */
    int alpha = 255;
    SeekBar hueBar;
    SeekBar alphaBar;
    ImageView previewView;
    /**
     * While false, applyHueAndAlpha skips the recolor pass and only applies alpha.
     */
    boolean hueApplied = false;

    /**
     * Must run before any loadAssetStickers or loadStickerFolder call, because both dereference
     * gridAdapter.
     */
    private void setupGrid() {
        RecyclerView grid = findViewById(R.id.recycler_view);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        gridAdapter = new app.editor.adapter.StickerAdapter(this);
        grid.setAdapter(gridAdapter);
    }

    /**
     * Returns null, never an empty list, both when the asset folder has no entries and when
     * listing throws, so callers must null-check.
     */
    private ArrayList<String> listAssetFolder(String path) {
        try {
            ArrayList<String> files = new ArrayList<>();
            String fileList[] = getAssets().list(path);
            if (fileList != null && fileList.length > 0) {
                Collections.addAll(files, fileList);
                return files;
            }
        } catch (IOException x) {
            return null;
        }
        return null;
    }

    /**
     * A null listing leaves the grid showing its previous items instead of clearing it.
     */
    private void loadAssetStickers(String folder) {
        try {
            ArrayList<String> stickers = listAssetFolder(folder);
            if (stickers != null) {
                gridAdapter.setAssetFolder(folder);
                gridAdapter.setItems(stickers);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds absolute paths of the folder's PNGs, skipping any name containing "thumb" (the
     * category thumbnail the Gallery shows). For folder "Hearts" holding a.png, thumb_Hearts.png
     * and b.jpg, the grid gets only storagePath + "Stickers/Hearts/a.png". A missing folder still
     * resets the grid, to an empty list.
     */
    private void loadStickerFolder(String folder) {
        String fullPath = AppUtils.storagePath + "Stickers/" + folder;
        File stickerFolder = new File(fullPath);
        ArrayList<String> stickers = new ArrayList();
        if (stickerFolder.exists()) {
            String files[] = stickerFolder.list();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].endsWith(".png") && !files[i].contains("thumb")) {
                        stickers.add(fullPath + "/" + files[i]);
                    }
                }
            }
        }
        gridAdapter.setAssetFolder(folder);
        gridAdapter.setItems(stickers);
    }


    /**
     * width and height must equal src's dimensions, since they size both the pixel buffer and the
     * output; the callers pass placeholderImage's own width and height. src itself is never
     * modified, so each call starts from the original sticker.
     */
    public Bitmap applyHueAndAlpha(Bitmap src, int hue, int width, int height) {
        if (src == null) {
            return null;
        }
        Bitmap hsvBmp = src;
        if (hueApplied) {
            // Works on a mutable ARGB_8888 copy so repeated slider moves do not compound on the
            // source bitmap.
            hsvBmp = src.copy(Bitmap.Config.ARGB_8888, true);
            int a;
            if (hue < 0 || hue > 360) {
                return null;
            }
            int[] pixels = new int[width * height];
            hsvBmp.getPixels(pixels, 0, width, 0, 0, width, height);
            float hsv[] = new float[3];
            // give every pixel the chosen hue at full saturation, keeping its alpha
            for (int i = 0; i < pixels.length; i++) {
                int pixel = pixels[i];
                a = Color.alpha(pixel);
                Color.colorToHSV(pixel, hsv);
                // Brightness (V) is kept, so a dark red pixel with hue 120 becomes an equally dark
                // pure green, and a grey pixel with zero saturation gains full colour.
                hsv[0] = hue;
                hsv[1] = 1.0f;
                pixels[i] = Color.HSVToColor(a, hsv);
            }
            hsvBmp.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        // Draws onto a fresh bitmap through a Paint with the current alpha, which scales every
        // pixel's existing alpha; with alpha 128, an opaque pixel ends at about half opacity.
        Bitmap tintedSticker = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tintedSticker);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(hsvBmp, 0, 0, paint);
        return tintedSticker;

    }

    /**
     * Decodes currentFolder/name from assets into the shared placeholderImage and opens the
     * preview. Hue and alpha and their bars are reset for each new sticker, as reset_button does.
     */
    public void loadAssetImage(String name) {
        try {
            hue = 0;
            hueApplied = false;
            alpha = 255;
            alphaBar.setProgress(255);
            hueBar.setProgress(0);
            AppConstants.placeholderImage = BitmapFactory.decodeStream(getAssets().open(currentFolder + "/" + name));
            findViewById(R.id.preview_layout).setVisibility(View.VISIBLE);
            previewView.setImageBitmap(AppConstants.placeholderImage);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * name is an absolute path like the entries loadStickerFolder builds; decodeFile yields null
     * if the file cannot be decoded, and that null then becomes placeholderImage.
     */
    public void loadFileImage(String name) {
        try {
            hue = 0;
            hueApplied = false;
            alpha = 255;
            alphaBar.setProgress(255);
            hueBar.setProgress(0);
            AppConstants.placeholderImage = BitmapFactory.decodeFile(name);
            findViewById(R.id.preview_layout).setVisibility(View.VISIBLE);
            previewView.setImageBitmap(AppConstants.placeholderImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 comes back from the pack screen opened by menu_btn; the category list is
        // rebuilt exactly as in onCreate so that folders now under Stickers/ appear.
        if (requestCode == 200) {
            // The list is cleared before listAssetFolder replaces it with a fresh one.
            stickerNames.clear();
            stickerNames = listAssetFolder("StickerIcon");
            String fullPath = AppUtils.storagePath + "Stickers/";
            File stickerFolder = new File(fullPath);
            if (stickerFolder.exists()) {
                String files[] = stickerFolder.list();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (new File(fullPath, files[i]).isDirectory()) {
                            stickerNames.add(files[i]);
                        }
                    }
                }
            }
            if (galleryAdapter != null) {
                galleryAdapter.notifyDataSetChanged();
            }
            // After a refresh the grid falls back to the bundled Butterfly set and the Gallery to
            // its first entry.
            currentFolder = "Stickers/Butterfly";
            loadAssetStickers("Stickers/Butterfly");
            stickerGallery.setSelection(0);


        }
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses an open preview, and only finishes when no preview is showing.
        if (findViewById(R.id.preview_layout).getVisibility() == View.VISIBLE) {
            findViewById(R.id.preview_layout).setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity_main);
        stickerGallery = findViewById(R.id.stickersGallery);
        stickerGallery.setSpacing(1);
        stickerNames.clear();
        stickerNames = listAssetFolder("StickerIcon");
        String fullPath = AppUtils.storagePath + "Stickers/";
        File stickerFolder = new File(fullPath);
        if (stickerFolder.exists()) {
            String files[] = stickerFolder.list();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (new File(fullPath, files[i]).isDirectory()) {
                        stickerNames.add(files[i]);
                    }
                }
            }
        }
        galleryAdapter = new StickerAdapter(this);
        stickerGallery.setAdapter(galleryAdapter);
        stickerGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Names without ".png" are downloaded folders; an icon like "Butterfly.png" maps
                // to the asset folder "Stickers/Butterfly".
                if (!stickerNames.get(position).contains(".png")) {
                    currentFolder = stickerNames.get(position);
                    loadStickerFolder(currentFolder);
                } else {
                    currentFolder = "Stickers/" + stickerNames.get(position).replace(".png", "");
                    loadAssetStickers(currentFolder);
                }
            }

            public void onNothingSelected(AdapterView adapterView) {
            }
        });
        setupGrid();
        // Default grid content before the user picks a category.
        currentFolder = "Stickers/Butterfly";
        loadAssetStickers("Stickers/Butterfly");
        stickerGallery.setSelection(0);
        previewView = findViewById(R.id.preview_image);

        hueBar = findViewById(R.id.hue_bar);
        hueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Each release of the bar recomputes from the untouched placeholderImage, so
                // earlier tints do not stack.
                hue = hueBar.getProgress();
                // Once the bar has been touched, recoloring stays on even at position 0, which is
                // sent as hue 1.
                hueApplied = true;
                if (hue == 0) {
                    hue = 1;
                }
                previewView.setImageBitmap(applyHueAndAlpha(AppConstants.placeholderImage, hue, AppConstants.placeholderImage.getWidth(), AppConstants.placeholderImage.getHeight()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
        alphaBar = findViewById(R.id.alpha_bar);
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The current hue is reapplied too, so changing alpha keeps any tint already
                // chosen.
                alpha = alphaBar.getProgress();
                previewView.setImageBitmap(applyHueAndAlpha(AppConstants.placeholderImage, hue, AppConstants.placeholderImage.getWidth(), AppConstants.placeholderImage.getHeight()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Bakes the current hue and alpha into the shared bitmap the preview was built
                // from, replacing the untinted sticker.
                AppConstants.placeholderImage = applyHueAndAlpha(AppConstants.placeholderImage, hue, AppConstants.placeholderImage.getWidth(), AppConstants.placeholderImage.getHeight());
                setResult(RESULT_OK);
                finish();
            }
        });


        findViewById(R.id.close_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.preview_layout).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.reset_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No bitmap is rebuilt: placeholderImage is still unmodified until done, so
                // showing it restores the original look.
                alpha = 255;
                alphaBar.setProgress(255);
                hue = 0;
                hueApplied = false;
                hueBar.setProgress(0);
                previewView.setImageBitmap(AppConstants.placeholderImage);
            }
        });


        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SENAStickerActivity.this, SENAStickerPackActivity.class), 200);
            }
        });
    }


    /**
     * Gallery adapter backed directly by the outer stickerNames field, so it sees a reassigned
     * list after notifyDataSetChanged.
     */
    public class StickerAdapter extends BaseAdapter {
        private Context context;

        public StickerAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return stickerNames.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView img = new ImageView(context);
            String url;
            if (!stickerNames.get(position).contains(".png")) {
                url = AppUtils.storagePath + "Stickers/" + stickerNames.get(position) + "/" + "thumb_" + stickerNames.get(position) + ".png";
            } else {
                url = "file:///android_asset/StickerIcon/" + stickerNames.get(position);
            }
            Glide.with(context)
                    .load(url)
                    .into(img);
            img.setLayoutParams(new Gallery.LayoutParams(200, 140));
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            return img;
        }

    }

}
