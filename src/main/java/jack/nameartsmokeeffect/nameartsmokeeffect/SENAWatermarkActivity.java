/*
 * Runs a watermark editor screen whose preview TextView shows the current text, text color, font,
 * shadow on/off, shadow color and shadow offset, plus a chosen corner position. onCreate restores
 * each setting from the AppConstants.prefName preferences into the fields and the preview, then
 * wires listeners that update the fields and redraw the preview as the user edits. The font grid
 * for a tab category merges asset fonts with font files found in a storage folder. Pressing Done
 * writes the fields back to those preferences and finishes with RESULT_OK. A second preferences
 * file named by R.string.PREF selects which AdManager calls run on load, Done and back.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.material.tabs.TabLayout;

import jack.nameartsmokeeffect.nameartsmokeeffect.pack.SENAFontPackActivity;
import jack.nameartsmokeeffect.nameartsmokeeffect.view.ColorPickerSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import app.ads.AdManager;
import app.ads.AppConstants;
import app.ads.AppUtils;
import app.editor.adapter.WatermarkFontAdapter;

public class SENAWatermarkActivity extends AppCompatActivity implements View.OnClickListener {

    int shadowColor;
    int shadowDx, shadowDy;
    /**
     * Holds 1 when the shadow is on and 0 when off, the same values read from and written to the
     * "shadow" key.
     */
    int shadowEnabled;
    int textColor;
    ImageButton fontTabButton;
    ImageButton watermarkTabButton;
    AlertDialog positionDialog;
    /**
     * Index into the four corner labels of showPositionDialog, from 0 to 3.
     */
    int watermarkPosition;
    /**
     * Watermark settings store, read in onCreate and written on Done; kept apart from appPrefs,
     * which holds ad settings and counters.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Either an asset-relative path or a full storage path; loadFont tells the two apart.
     */
    String fontPath;

    TextView watermarkText;
    EditText textInput;
    SeekBar dxSeekBar;
    SeekBar dySeekBar;
    SwitchCompat shadowSwitch;
    AdManager adManager;
    SharedPreferences appPrefs;
    SharedPreferences.Editor appPrefsEditor;

    /**
     * These defaults are replaced in onCreate by stored values; the stored position defaults to 3
     * there, not 0.
     */
    public SENAWatermarkActivity() {
        this.shadowDx = 5;
        this.shadowDy = 5;
        this.shadowColor = Color.BLACK;
        this.shadowEnabled = 0;
        this.textColor = Color.BLACK;
        this.positionDialog = null;
        this.watermarkPosition = 0;
    }

    private void recordClickAndMaybeShowAd() {
        // The check uses the count before this click is added. With the default ClickCount of 2,
        // TotalCount 0 shows ads, 1 does not, 2 does, so ads run on every second call.
        if (this.appPrefs.getInt("TotalCount", 0) % this.appPrefs.getInt("ClickCount", 2) == 0) {
            showIntroFullAd();
            showFullAdByRotation();
        }
        this.appPrefsEditor.putInt("TotalCount", this.appPrefs.getInt("TotalCount", 0) + 1);
        this.appPrefsEditor.commit();
        this.appPrefsEditor.apply();
    }

    private ArrayList listAssets(String assetFolder) {
        try {
            String[] names = getAssets().list(assetFolder);
            // An empty folder gives null, not an empty list, the same as a read failure, so
            // callers must check for null.
            if (names == null || names.length <= 0) {
                return null;
            }
            ArrayList arrayList = new ArrayList();
            Collections.addAll(arrayList, names);
            return arrayList;
        } catch (IOException unused) {
            return null;
        }
    }


    private void loadBannerAd(RelativeLayout adView) {
        // The "IntroNative" value picks the banner network; each branch re-reads the preference.
        if (this.appPrefs.getString("IntroNative", "blank").equals("admob")) {
            this.adManager.loadBanner(getApplicationContext(), adView, AdSize.BANNER, false);
        } else if (this.appPrefs.getString("IntroNative", "blank").equals("adx")) {
            this.adManager.loadAdxBanner(getApplicationContext(), adView, AdSize.BANNER, false);
        } else if (this.appPrefs.getString("IntroNative", "blank").equals("both")) {
            // With "both", the stored flag flips on each call, so banners alternate, starting with
            // loadBanner while the flag still has its default of true.
            if (this.appPrefs.getBoolean("IntroNativeAds", true)) {
                this.adManager.loadBanner(getApplicationContext(), adView, AdSize.BANNER, false);
                this.appPrefsEditor.putBoolean("IntroNativeAds", false);
            } else {
                this.adManager.loadAdxBanner(getApplicationContext(), adView, AdSize.BANNER, false);
                this.appPrefsEditor.putBoolean("IntroNativeAds", true);
            }
            this.appPrefsEditor.commit();
            this.appPrefsEditor.apply();
        } else {
            // Any other value, including the "blank" default for a missing key, hides the ad
            // container.
            adView.setVisibility(View.GONE);
        }
    }

    private void showIntroFullAd() {
        if (this.appPrefs.getString("IntroFull", "blank").equals("admob")) {
            this.adManager.prepareFullScreen(this, this);
        } else if (this.appPrefs.getString("IntroFull", "blank").equals("adx")) {
            this.adManager.prepareAdxFullScreen(this, this);
        } else if (this.appPrefs.getString("IntroFull", "blank").equals("both")) {
            // Both networks are prepared because showFullAdByRotation may pick either one on this
            // call.
            this.adManager.prepareFullScreen(this, this);
            this.adManager.prepareAdxFullScreen(this, this);
        }
    }

    private void setupFontTabs() {
        TabLayout tabLayout = findViewById(R.id.tab_fonts);
        if (tabLayout.getChildCount() > 0) {
            tabLayout.removeAllTabs();
        }
        String[] tabNames = getResources().getStringArray(R.array.font_names);
        if (tabNames.length > 0) {
            for (String tabName : tabNames) {
                tabLayout.addTab(tabLayout.newTab().setText(tabName));
            }
        }
        // Rebuilding the tabs also clears the previous selection and restarts at the first
        // category. This explicit load is needed because the first added tab is selected before
        // the listener below is attached, so no select callback fires for it.
        loadFontList(tabNames[0]);
        // setOnTabSelectedListener replaces the listener set by an earlier call, so rebuilding the
        // tabs from the font tab button does not stack listeners.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab label is used directly as the folder name under Fonts/, so labels in
                // R.array.font_names must match those folders.
                loadFontList(tab.getText().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    // When both networks are enabled, alternates between them on each call.
    private void showFullAdByRotation() {
        if (this.appPrefs.getString("IntroFull", "blank").equals("admob")) {
            this.adManager.postAFullShow();
        } else if (this.appPrefs.getString("IntroFull", "blank").equals("adx")) {
            this.adManager.postAdxFullShow();
        } else if (this.appPrefs.getString("IntroFull", "blank").equals("both")) {
            if (this.appPrefs.getBoolean("IntroFullAds", true)) {
                this.adManager.postAFullShow();
                this.appPrefsEditor.putBoolean("IntroFullAds", false);
            } else {
                this.adManager.postAdxFullShow();
                this.appPrefsEditor.putBoolean("IntroFullAds", true);
            }
            this.appPrefsEditor.commit();
            this.appPrefsEditor.apply();
        }
    }

    public void showPositionDialog() {
        // Index order matters: 0 Left-Top, 1 Right-Top, 2 Left-Bottom, 3 Right-Bottom, the value
        // kept in watermarkPosition and saved as "watermarkpos".
        CharSequence[] positions = new CharSequence[]{"Left-Top", "Right-Top", "Left-Bottom", "Right-Bottom"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Watermark position to photo");
        builder.setSingleChoiceItems(positions, this.watermarkPosition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface parentDialog, int position) {
                watermarkPosition = position;
                // Picking a row closes the dialog at once; the choice reaches preferences only
                // when Done is pressed.
                positionDialog.dismiss();
            }
        });
        this.positionDialog = builder.create();
        this.positionDialog.show();
    }

    /**
     * A downloaded font lies under AppUtils.storagePath and is loaded as a file; the others are
     * assets. The editor loads the saved watermark font the same way.
     */
    static Typeface loadFont(Context context, String path) {
        // The test matches storagePath anywhere in the string, so an asset path must not contain
        // it or it would be opened as a file.
        if (path.contains(AppUtils.storagePath)) {
            return Typeface.createFromFile(new File(path));
        }
        return Typeface.createFromAsset(context.getAssets(), path);
    }

    public void setPreviewFont(String path) {
        // The typeface is built before fontPath changes, so if loading throws, the saved font path
        // keeps its earlier value.
        Typeface typeface = loadFont(this, path);
        this.fontPath = path;
        this.watermarkText.setTypeface(typeface);
    }

    /**
     * Each call builds a new adapter, merging this category's asset fonts with every .ttf or .otf
     * file in the storage Fonts/<category> folder, where downloads land. Storage fonts are added
     * under their full path, which sends them down the file branch of setPreviewFont.
     */
    protected void loadFontList(String category) {
        // The adapter is attached before its names are filled in, so the grid swaps immediately,
        // even for a category with no fonts.
        WatermarkFontAdapter watermarkFontAdapter = new WatermarkFontAdapter(this, category);
        RecyclerView recyclerView = findViewById(R.id.rv_fonts);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(watermarkFontAdapter);
        // Asset entries are bare file names such as "a.otf", while storage entries below become
        // full paths such as storagePath + "Fonts/All/b.ttf".
        ArrayList allCategoryNameList = listAssets("Fonts/" + category);
        String folderPath = AppUtils.storagePath + "Fonts/" + category;
        File folder = new File(folderPath);
        if (folder.exists()) {
            String[] files = folder.list();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // The suffix test is case-sensitive, so a file named "B.TTF" is not listed.
                    if (files[i].endsWith(".ttf") || files[i].endsWith(".otf")) {
                        if (allCategoryNameList == null) {
                            allCategoryNameList = new ArrayList();
                        }
                        allCategoryNameList.add(folderPath + "/" + files[i]);
                    }
                }
            }
        }
        // When neither source yields a font, setFontNames is never called and the new adapter
        // keeps whatever it starts with.
        if (allCategoryNameList != null) {
            watermarkFontAdapter.setFontNames(allCategoryNameList);
        }
    }

    @Override
    public void onBackPressed() {
        // The ad counter runs on back only when "isBackShow" is set; its default is false.
        if (this.appPrefs.getBoolean("isBackShow", false)) {
            recordClickAndMaybeShowAd();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_font_tab:
                findViewById(R.id.layout_font).setVisibility(View.VISIBLE);
                findViewById(R.id.rv_fonts).setVisibility(View.VISIBLE);
                findViewById(R.id.color_text).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_watermark).setVisibility(View.GONE);
                this.fontTabButton.setImageResource(R.drawable.ic_font_tab_selected);
                this.watermarkTabButton.setImageResource(R.drawable.ic_watermark_tab);
                // Each switch to the font tab rebuilds the tabs and reloads the first category's
                // fonts.
                setupFontTabs();
                return;
            case R.id.btn_watermark_tab:
                findViewById(R.id.layout_font).setVisibility(View.GONE);
                findViewById(R.id.rv_fonts).setVisibility(View.GONE);
                findViewById(R.id.color_text).setVisibility(View.GONE);
                findViewById(R.id.layout_watermark).setVisibility(View.VISIBLE);
                this.fontTabButton.setImageResource(R.drawable.ic_font_tab);
                this.watermarkTabButton.setImageResource(R.drawable.ic_watermark_tab_selected);
                return;
            case R.id.wm_back:
                onBackPressed();
                return;
            case R.id.wm_done:
                // Records that a watermark has been configured, separately from its individual
                // settings.
                this.prefsEditor.putInt("watermark", 1);
                this.prefsEditor.putInt("shadow", this.shadowEnabled);
                this.prefsEditor.putInt("shadowcolor", this.shadowColor);
                this.prefsEditor.putInt("dx", this.shadowDx);
                this.prefsEditor.putInt("dy", this.shadowDy);
                this.prefsEditor.putInt("wmstringcolor", this.textColor);
                this.prefsEditor.putString("wmstringfont", this.fontPath);
                // The text is read from the preview, not the input box; since the box starts
                // empty, the restored text is kept until the user types.
                this.prefsEditor.putString("wmstring", this.watermarkText.getText() + "");
                this.prefsEditor.putInt("watermarkpos", this.watermarkPosition);
                // commit writes synchronously, so the settings are on disk before the caller
                // receives RESULT_OK.
                this.prefsEditor.commit();
                setResult(RESULT_OK);
                recordClickAndMaybeShowAd();
                finish();
                return;
            case R.id.wm_position:
                showPositionDialog();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watermark);
        // Ad settings and click counters live here, apart from the watermark settings file opened
        // below.
        this.appPrefs = getSharedPreferences(getString(R.string.PREF), MODE_PRIVATE);
        this.appPrefsEditor = this.appPrefs.edit();
        this.adManager = new AdManager(getApplicationContext());
        loadBannerAd((RelativeLayout) findViewById(R.id.adlayout));
        this.prefs = getSharedPreferences(AppConstants.prefName, MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        this.watermarkText = findViewById(R.id.tv_watermark);
        this.textInput = findViewById(R.id.et_watermark);
        this.watermarkText.setText(this.prefs.getString("wmstring", "Water Mark"));
        int i = this.prefs.getInt("wmstringcolor", Color.BLACK);
        this.textColor = i;
        this.watermarkText.setTextColor(i);
        // The default is an asset path, so a first run loads from assets.
        this.fontPath = this.prefs.getString("wmstringfont", "Fonts/All/all1.otf");
        // A failed font load leaves the preview in its default typeface, but fontPath still holds
        // the saved path, so Done saves it again.
        try {
            this.watermarkText.setTypeface(loadFont(this, this.fontPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.shadowDx = this.prefs.getInt("dx", 5);
        this.shadowDy = this.prefs.getInt("dy", 5);
        this.shadowColor = this.prefs.getInt("shadowcolor", Color.BLACK);
        this.shadowSwitch = findViewById(R.id.switch_shadow);
        i = this.prefs.getInt("shadow", 0);
        this.shadowEnabled = i;
        // A shadow radius of 0 draws no shadow; 1.5 is the radius used whenever the shadow is on.
        if (i == 1) {
            this.watermarkText.setShadowLayer(1.5f, (float) this.shadowDx, (float) this.shadowDy, this.shadowColor);
            this.shadowSwitch.setChecked(true);
        } else {
            this.shadowSwitch.setChecked(false);
            this.watermarkText.setShadowLayer(0.0f, 0.0f, 0.0f, this.shadowColor);
        }
        // With nothing saved, the position defaults to 3, Right-Bottom.
        this.watermarkPosition = this.prefs.getInt("watermarkpos", 3);
        this.shadowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    shadowEnabled = 1;
                    watermarkText.setShadowLayer(1.5f, (float) shadowDx, (float) shadowDy, shadowColor);
                    return;
                }
                shadowEnabled = 0;
                watermarkText.setShadowLayer(0.0f, 0.0f, 0.0f, shadowColor);
            }
        });
        this.textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the preview in step with each edit so the saved text always matches what
                // the user typed.
                watermarkText.setText(s);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        ((ColorPickerSeekBar) findViewById(R.id.color_shadow)).setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                // While the shadow is off, color picks are ignored and shadowColor keeps its
                // earlier value.
                if (shadowEnabled == 1) {
                    shadowColor = color;
                    watermarkText.setShadowLayer(1.5f, (float) shadowDx, (float) shadowDy, shadowColor);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ((ColorPickerSeekBar) findViewById(R.id.color_text)).setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                textColor = color;
                watermarkText.setTextColor(color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.dxSeekBar = findViewById(R.id.seek_dx);
        this.dySeekBar = findViewById(R.id.seek_dy);
        // Progress holds the offset plus 5, so a saved dx of 5 sets progress 10 and progress 0
        // means an offset of -5.
        this.dxSeekBar.setProgress(this.shadowDx + 5);
        this.dySeekBar.setProgress(this.shadowDy + 5);
        // The listener is attached after setProgress, so restoring the progress above does not
        // fire it.
        this.dxSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // When the shadow is off, moving the bar changes only the thumb; shadowDx keeps
                // its old value, and the bar and stored offset then disagree.
                if (shadowEnabled == 1) {
                    shadowDx = progress - 5;
                    watermarkText.setShadowLayer(1.5f, (float) shadowDx, (float) shadowDy, shadowColor);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.dySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (shadowEnabled == 1) {
                    shadowDy = progress - 5;
                    watermarkText.setShadowLayer(1.5f, (float) shadowDx, (float) shadowDy, shadowColor);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.fontTabButton = findViewById(R.id.btn_font_tab);
        this.fontTabButton.setOnClickListener(this);
        this.watermarkTabButton = findViewById(R.id.btn_watermark_tab);
        this.watermarkTabButton.setOnClickListener(this);
        findViewById(R.id.wm_position).setOnClickListener(this);
        findViewById(R.id.wm_done).setOnClickListener(this);
        findViewById(R.id.wm_back).setOnClickListener(this);
        // Fills the font grid on first display even though the watermark panel may be the one
        // shown.
        setupFontTabs();
        findViewById(R.id.font_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the font pack screen with request code 28 as the tag for its result.
                startActivityForResult(new Intent(SENAWatermarkActivity.this, SENAFontPackActivity.class), 28);
            }
        });
    }
}
