/*
 * Lets the user type text and style a live preview with a solid color, a gradient, a tiled image
 * pattern, an emboss effect, a shadow and a font, then hands the result to the shared AppSession
 * singleton. switchIconMode picks which controls show in a bottom panel that slides in, and the
 * setup methods fill the single rvBottom list with fonts, gradient presets or pattern thumbnails.
 * fillMode records which fill was applied last, so the text watcher can re-apply the matching
 * shader after each edit. The Done button copies the preview's shader, trimmed text and shadow
 * values into AppSession before finishing, and onStart restores saved text from there.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import jack.nameartsmokeeffect.nameartsmokeeffect.pack.SENAFontPackActivity;
import jack.nameartsmokeeffect.nameartsmokeeffect.pack.SENAPatternPackActivity;
import jack.nameartsmokeeffect.nameartsmokeeffect.view.ColorPickerSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import app.editor.adapter.AddTextFontAdapter;
import app.editor.adapter.GradientAdapter;
import app.editor.adapter.TextMenuAdapter;
import app.editor.adapter.ThumbnailAdapter;
import app.ads.AppSession;
import app.ads.AppUtils;

/**
 * Apart from its views, the activity keeps its editing state only in the fields below. Typeface
 * and mask filter reach AppSession as soon as they are chosen, but shader, text and shadow reach
 * it only through the Done button.
 */
public class SENAAddTextActivityy extends AppCompatActivity {
    private EditText inputText;
    private TextView previewText;
    /**
     * Row of the gradient_cfg array last passed to applyGradient. The gradient mode buttons
     * re-apply this row, so before any preset is chosen they render row 0.
     */
    int gradientIndex = 0;
    /**
     * fillMode is set to Color, Gradient or Pattern by the color picker, applyGradient and
     * applyBitmapShader, and the text watcher switches on it. maskType belongs to gradients and
     * patternMaskType to patterns; their buttons set only Normal or Emboss.
     */
    private String fillMode = "Color", gradientType = "Linear", gradientDirection = "Horizontal", maskType = "Normal", patternMaskType = "Normal";
    /**
     * Horizontal tile mode for the pattern shader; the vertical mode is always MIRROR. It starts
     * as REPEAT, which is why the Repeat button is drawn active on first open.
     */
    private Shader.TileMode tileMode = Shader.TileMode.REPEAT;
    /**
     * Shadow defaults are a radius of 10 and an offset of 8, the offset being used for both dx and
     * dy. The two seekbars and the shadow color picker change them.
     */
    private int shadowRadius = 10, shadowOffset = 8, shadowColor = Color.BLACK;
    /**
     * Set to true only when shadow mode is opened, and nothing in this class sets it back. Done
     * passes it to applyShadow.
     */
    boolean shadowEnabled = false;
    /**
     * Space-separated color list last given to applyGradient, e.g. "#FF0000 #0000FF".
     */
    String gradientColors = null;
    /**
     * Either an asset path under Patterns or a full path under AppUtils.storagePath.
     * applyBitmapShader tells the two apart by looking for the storage path inside the string.
     */
    String selectedImagePath = null;
    /**
     * Last name passed to switchIconMode, including names it does not recognise. The add button
     * reads it to decide which pack screen to open.
     */
    String currentIconMode = "back";

    /**
     * Fills the preview text with the chosen image, tiled. Tile and emboss buttons call this even
     * before any pattern is picked, and the null check then leaves the preview unchanged.
     */
    private void applyBitmapShader(String selectedImagePath) {
        if (selectedImagePath == null) return;
        fillMode = "Pattern";

        // The pattern fill drops any shadow shown in the preview; the shadow values in the fields
        // are kept.
        previewText.getPaint().clearShadowLayer();

        Bitmap bitmap;
        // Full paths inside the app storage folder are decoded from disk. Any other string is
        // opened as a name under assets.
        if (selectedImagePath.contains(AppUtils.storagePath)) {
            // File in the app's storage folder
            bitmap = BitmapFactory.decodeFile(selectedImagePath);
        } else {
            // Asset in assets/ folder
            bitmap = loadAssetBitmap(selectedImagePath);
        }

        // The image is scaled to a fixed 250 by 250 pixel tile without filtering, whatever its
        // original size. It is then repeated or mirrored across, and always mirrored down.
        BitmapShader bitmapShader = new BitmapShader(
                Bitmap.createScaledBitmap(bitmap, 250, 250, false),
                tileMode, Shader.TileMode.MIRROR
        );
        // For Normal this sets a null filter, which removes an emboss left over from an earlier
        // choice.
        previewText.getPaint().setMaskFilter(buildMaskFilter(patternMaskType));
        previewText.getPaint().setShader(bitmapShader);
        // Setting the same text again makes the view redraw with the changed paint.
        previewText.setText(inputText.getText().toString());
    }

    /**
     * Returns the filter for the given type and also stores it in AppSession, storing null when
     * neither the Emboss nor the Deboss branch runs.
     */
    private MaskFilter buildMaskFilter(String type) {
     EmbossMaskFilter   maskFilter = null;
        if (type == "Emboss") {
            // Light comes from direction (1, 5, 1) with ambient 0.8, specular 8 and a blur radius
            // of 7 pixels.
            maskFilter = new EmbossMaskFilter(new float[]{1, 5, 1}, 0.8f, 8, 7);
            // The preview is moved to a software layer so the mask filter is drawn. Nothing in
            // this class switches it back.
            previewText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else if (type == "Deboss") {
            // The light vector (0, -1, 0.5) points the other way on the y axis, so the shading is
            // inverted, with a stronger specular of 13.
            maskFilter = new EmbossMaskFilter(new float[]{0, -1, 0.5f}, 0.8f, 13, 7);
            previewText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        AppSession.getInstance().setMaskFilter(maskFilter);
        return maskFilter;
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Only writes to AppSession; the preview is not touched. When shadows are off, offset, radius
     * and color are all written as 0, and color 0 is fully transparent.
     */
    private void applyShadow(boolean enabled) {
        if (enabled) {
            AppSession.getInstance().setShadowOffset( shadowOffset);
            AppSession.getInstance().setShadowRadius(shadowRadius);
            AppSession.getInstance().setShadowColor(shadowColor);
        } else {

            AppSession.getInstance().setShadowOffset(0);
            AppSession.getInstance().setShadowRadius(0);
            AppSession.getInstance().setShadowColor(0);
        }

    }

    /**
     * Shows the color tab and fills its horizontal menu from two resource arrays that the adapter
     * pairs by index, names with icons.
     */
    private void setupColorList() {
        findViewById(R.id.llColorTab).setVisibility(View.VISIBLE);
        RecyclerView recyclerView = findViewById(R.id.rvColorMenuList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        TextMenuAdapter menuAdapter = new TextMenuAdapter(this);
        recyclerView.setAdapter(menuAdapter);
        ArrayList<String> colorTextNames = new ArrayList<>();
        String[] textIconNames = getResources().getStringArray(R.array.color_menu_name);
        ArrayList<String> colorIcons = new ArrayList<>();
        String[] textIcons = getResources().getStringArray(R.array.color_menu_icn);
        // The name array is copied only when present, while the icon array is copied as is.
        if (textIconNames != null) Collections.addAll(colorTextNames, textIconNames);
        Collections.addAll(colorIcons, textIcons);
        menuAdapter.setImages(colorTextNames, colorIcons);
    }

    /**
     * Returns bare file names under the given asset folder, not full paths. It returns null when
     * the folder is empty or missing or the listing throws, and callers treat null as having no
     * asset entries.
     */
    private ArrayList listAssetFiles(String path) {
        ArrayList<String> list = new ArrayList<>();
        String[] files;
        try {
            files = getAssets().list(path);
            // This is your list of asset file names
            if (files == null || files.length <= 0) return null;
            Collections.addAll(list, files);
            return list;

        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Rebuilds the font tabs each time font mode is opened and loads the first tab's fonts at
     * once, before the user selects any tab.
     */
    private void setupFontTabs() {
        TabLayout fontTabs = findViewById(R.id.tlFonts);

        // Clears tabs from an earlier visit so they are not added twice.
        if (fontTabs.getChildCount() > 0) fontTabs.removeAllTabs();

        String[] tabNames = getResources().getStringArray(R.array.font_tab_name);
        if (tabNames.length > 0)
            for (String tab : tabNames) fontTabs.addTab(fontTabs.newTab().setText(tab));
        // The first tab's label is used as the first folder to load.
        loadFontsFromFolder(tabNames[0]);
        // Replaces any listener from an earlier visit, so each selection loads one folder.
        fontTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabReselected(TabLayout.Tab tab) {
            }

            public void onTabSelected(TabLayout.Tab selectedTab) {
                // A tab's label doubles as the folder name under Fonts/, both in assets and in app
                // storage.
                loadFontsFromFolder(selectedTab.getText().toString());
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Animates the style panel's layout height from start to end over 300 ms, with easing at both
     * ends. The up/down button and the back button use it to move between 250 dp and 320 dp.
     */
    void animatePanelHeight(int startHeight, int endHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                // The layout height is written on every frame and a layout is requested, so the
                // panel resizes while the animation runs.
                findViewById(R.id.clFontStylePanel).getLayoutParams().height = value;
                findViewById(R.id.clFontStylePanel).requestLayout();
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }

    /**
     * Builds a gradient shader from a space-separated color list and fills the preview text with
     * it. It returns at once while the view has no width yet, because a gradient is sized to the
     * view. The index and colors are stored before the null check, so a later edit re-runs with
     * these values.
     */
    public void applyGradient(String gradientType, String gradientDirection, String colors, int gradientIndex) {
        if (previewText.getWidth() <= 0) return;
        this.gradientIndex = gradientIndex;
        gradientColors = colors;
        if (gradientColors == null) return;
        fillMode = "Gradient";

        // For example "#FF0000 #00FF00 #0000FF" gives three colors. With null positions, Android
        // spreads them evenly at 0, 0.5 and 1 along the gradient.
        String[] selectedColors = gradientColors.split(" ");
        if (selectedColors.length <= 0) return;
        // This local MIRROR mode is separate from the tileMode field used for patterns, so past
        // its ends the gradient always reflects.
        Shader.TileMode tileMode = Shader.TileMode.MIRROR;
        int[] colorsInt = new int[selectedColors.length];
        for (int i = 0; i < selectedColors.length; i++)
            colorsInt[i] = Color.parseColor(selectedColors[i]);

        Shader shader = null;
        if (gradientType == "Linear") {
            if (gradientDirection == "Horizontal") {
                // Horizontal runs from the left edge to the measured width at y = 0.
                shader = new LinearGradient(0, 0, previewText.getMeasuredWidth(), 0,
                        colorsInt, null, tileMode);
            } else if (gradientDirection == "Vertical") {
                // Vertical runs from the top to the view's current height.
                shader = new LinearGradient(0, 0, 0, previewText.getHeight(),
                        colorsInt, null, tileMode);

            } else {
                // Any direction other than Horizontal or Vertical gets the vertical gradient.
                shader = new LinearGradient(0, 0, 0, previewText.getHeight(),
                        colorsInt, null, tileMode);
            }
        } else if (gradientType == "Radial") {
            // Centred in the view with a radius equal to the full width. For a view 400 by 100 px
            // the centre is (200, 50) and the radius is 400, so the side edges, 200 px away, reach
            // only the middle of the color list.
            shader = new RadialGradient(previewText.getWidth() / 2, previewText.getHeight() / 2, previewText.getWidth(),
                    colorsInt, null, tileMode);

        }
        // When the type is neither Linear nor Radial the shader stays null, and setting it clears
        // any fill shader on the paint.
        previewText.getPaint().setMaskFilter(buildMaskFilter(maskType));
        previewText.getPaint().setShader(shader);
        previewText.setText(inputText.getText().toString());
    }


    /**
     * Returns null when the asset cannot be opened or read.
     */
    public Bitmap loadAssetBitmap(String filename) {
        try {
            return BitmapFactory.decodeStream(getAssets().open(filename));
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Switches the bottom panel to one styling tool. Each known mode hides the keyboard, sets
     * eight views shown, hidden or invisible, runs any setup and slides the panel in. An unknown
     * name is still stored in currentIconMode but returns before the slide.
     */
    public void switchIconMode(String iconName) {
        currentIconMode = iconName;
        if (iconName.equals("fonticon")) {
            hideKeyboard();
            findViewById(R.id.rlOptions).setVisibility(View.VISIBLE);
            findViewById(R.id.llAdd).setVisibility(View.VISIBLE);
            findViewById(R.id.tlFonts).setVisibility(View.VISIBLE);
            findViewById(R.id.rvBottom).setVisibility(View.VISIBLE);
            // The mode buttons are hidden in every branch first, and only the gradient and pattern
            // setup methods below show them again, so they must run after these lines.
            findViewById(R.id.colorPickerWithShader).setVisibility(View.GONE);
            findViewById(R.id.clShadowBarControlls).setVisibility(View.GONE);
            findViewById(R.id.rlGradientController).setVisibility(View.GONE);
            findViewById(R.id.clModeButtons).setVisibility(View.GONE);
            setupFontTabs();
        } else if (iconName.equals("coloricon")) {
            hideKeyboard();
            findViewById(R.id.rlOptions).setVisibility(View.VISIBLE);
            // INVISIBLE keeps the add button's and tabs' space in the layout, while GONE on the
            // list lets the color picker take its place.
            findViewById(R.id.llAdd).setVisibility(View.INVISIBLE);
            findViewById(R.id.tlFonts).setVisibility(View.INVISIBLE);
            findViewById(R.id.rvBottom).setVisibility(View.GONE);
            findViewById(R.id.colorPickerWithShader).setVisibility(View.VISIBLE);
            findViewById(R.id.clShadowBarControlls).setVisibility(View.GONE);
            findViewById(R.id.rlGradientController).setVisibility(View.GONE);
            findViewById(R.id.clModeButtons).setVisibility(View.GONE);
        } else if (iconName.equals("gradienticon")) {
            hideKeyboard();
            findViewById(R.id.rlOptions).setVisibility(View.VISIBLE);
            findViewById(R.id.llAdd).setVisibility(View.INVISIBLE);
            findViewById(R.id.tlFonts).setVisibility(View.INVISIBLE);
            findViewById(R.id.rvBottom).setVisibility(View.VISIBLE);
            findViewById(R.id.colorPickerWithShader).setVisibility(View.GONE);
            findViewById(R.id.clShadowBarControlls).setVisibility(View.GONE);
            findViewById(R.id.rlGradientController).setVisibility(View.GONE);
            findViewById(R.id.clModeButtons).setVisibility(View.GONE);
            // Fills the shared list with gradient presets and rewires the shared mode buttons for
            // Linear and Radial.
            setupGradientControls();
        } else if (iconName.equals("patternicon")) {
            hideKeyboard();
            findViewById(R.id.rlOptions).setVisibility(View.VISIBLE);
            findViewById(R.id.llAdd).setVisibility(View.VISIBLE);
            findViewById(R.id.tlFonts).setVisibility(View.INVISIBLE);
            findViewById(R.id.rvBottom).setVisibility(View.VISIBLE);
            findViewById(R.id.colorPickerWithShader).setVisibility(View.GONE);
            findViewById(R.id.clShadowBarControlls).setVisibility(View.GONE);
            findViewById(R.id.rlGradientController).setVisibility(View.GONE);
            findViewById(R.id.clModeButtons).setVisibility(View.GONE);
            // Fills the shared list with pattern thumbnails and rewires the same mode buttons for
            // Mirror and Repeat.
            setupPatternControls();
        } else if (iconName.equals("shadowicon")) {
            hideKeyboard();
            findViewById(R.id.rlOptions).setVisibility(View.VISIBLE);
            findViewById(R.id.llAdd).setVisibility(View.INVISIBLE);
            findViewById(R.id.tlFonts).setVisibility(View.INVISIBLE);
            findViewById(R.id.rvBottom).setVisibility(View.GONE);
            findViewById(R.id.colorPickerWithShader).setVisibility(View.GONE);
            findViewById(R.id.clShadowBarControlls).setVisibility(View.VISIBLE);
            findViewById(R.id.rlGradientController).setVisibility(View.GONE);
            findViewById(R.id.clModeButtons).setVisibility(View.GONE);
            // Marks the shadow for saving on Done even if no shadow control is touched, in which
            // case the default radius, offset and color are saved.
            shadowEnabled = true;
        } else return;
        // Slides the panel up from below, as set up in slideInView.
        slideInView(findViewById(R.id.clFontStylePanel));
    }

    /**
     * Stores the chosen path so later edits and tile or emboss changes re-apply the same pattern,
     * then applies it right away.
     */
    public void onPatternSelected(int adapterPosition, String patternPath) {
        selectedImagePath = patternPath;
        applyBitmapShader(selectedImagePath);

    }

    /**
     * Loads a font from a file when the path lies in app storage, otherwise from assets. It then
     * applies it to both text fields and writes it to AppSession at once, without waiting for
     * Done.
     */
    public void applyFontTypeface(String fontPath) {
        Typeface font;

        if (fontPath.contains(AppUtils.storagePath)) {
            font = Typeface.createFromFile(new File(fontPath));
        } else {
            font = Typeface.createFromAsset(getAssets(), fontPath);
        }

        AppSession.getInstance().setTypeface(font);
        hideKeyboard();
        inputText.setTypeface(font);
        previewText.setTypeface(font);
    }


    /**
     * Lists the fonts of one folder in a new two-column adapter. Bare asset names under
     * Fonts/<folder> are merged with full paths of .ttf and .otf files from the same folder in app
     * storage. For folder All with asset a.ttf and stored files b.otf and c.txt, the list is
     * "a.ttf" and storagePath + "Fonts/All/b.otf".
     */
    protected void loadFontsFromFolder(String presetFontFolder) {
        AddTextFontAdapter folderAdapter = new AddTextFontAdapter(this, presetFontFolder);
        RecyclerView recyclerView = findViewById(R.id.rvBottom);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(folderAdapter);
        ArrayList<String> assetFiles = listAssetFiles("Fonts/" + presetFontFolder);
        // The storage path is joined without a separator, so it must already end with one.
        String path = AppUtils.storagePath + "Fonts/" + presetFontFolder;
        File folder = new File(path);
        if (folder.exists()) {
            String[] files = folder.list();
            if (files != null)
                for (int i = 0; i < files.length; i++) {
                    if (files[i].endsWith(".ttf") || files[i].endsWith(".otf")) {
                        // The list is created only when the first stored font is found, because
                        // the asset lookup can return null.
                        if (assetFiles == null) assetFiles = new ArrayList<>();
                        assetFiles.add(path + "/" + files[i]);
                    }
                }
        }
        // When neither source yields a font, the new adapter is never given names and the grid
        // shows nothing.
        if (assetFiles != null) folderAdapter.setFontNames(assetFiles);
    }

    /**
     * Shows the gradient presets in a six-column grid and wires the shared mode buttons, effect
     * buttons and direction buttons. Their listeners replace whatever an earlier setup attached,
     * so the setup run last decides what the buttons do.
     */
    void setupGradientControls() {
        String[] GRADIENT_COLORS = getResources().getStringArray(R.array.gradient_cfg);
        GradientAdapter adapter = new GradientAdapter(this, GRADIENT_COLORS, "Clamp", gradientType, gradientDirection);
        RecyclerView gradientList = findViewById(R.id.rvBottom);
        gradientList.setLayoutManager(new GridLayoutManager(this, 6));
        gradientList.setAdapter(adapter);
        findViewById(R.id.clModeButtons).setVisibility(View.VISIBLE);
        ImageButton linearButton = findViewById(R.id.ibFirstMode);
        ImageButton radialButton = findViewById(R.id.ibSecondMode);

        // Icons and the direction row follow the current state when the panel is reopened. The
        // direction controls show only for Linear, since a radial gradient ignores the direction.
        if (gradientType.equals("Linear")) {
            findViewById(R.id.rlGradientController).setVisibility(View.VISIBLE);
            linearButton.setImageResource(R.drawable.ico_linear_active);
            radialButton.setImageResource(R.drawable.ico_radial);
        } else {
            findViewById(R.id.rlGradientController).setVisibility(View.GONE);
            linearButton.setImageResource(R.drawable.ico_linear);
            radialButton.setImageResource(R.drawable.ico_radial_active);
        }


        linearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gradientType = "Linear";
                linearButton.setImageResource(R.drawable.ico_linear_active);
                radialButton.setImageResource(R.drawable.ico_radial);
                findViewById(R.id.rlGradientController).setVisibility(View.VISIBLE);
                if (adapter != null)
                    adapter.setGradientType(gradientType);
                // Re-renders the preset at gradientIndex with the new type. The adapter is told
                // the type first so its previews match.
                applyGradient(gradientType, gradientDirection, GRADIENT_COLORS[gradientIndex], gradientIndex);
            }
        });


        radialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gradientType = "Radial";
                linearButton.setImageResource(R.drawable.ico_linear);
                radialButton.setImageResource(R.drawable.ico_radial_active);
                findViewById(R.id.rlGradientController).setVisibility(View.GONE);
                if (adapter != null)
                    adapter.setGradientType(gradientType);
                applyGradient(gradientType, gradientDirection, GRADIENT_COLORS[gradientIndex], gradientIndex);

            }
        });

        // The effect buttons here set maskType, which only gradients use.
        ImageButton normalButton = findViewById(R.id.ibEffectNormal);
        ImageButton embossButton = findViewById(R.id.ibEffectEmboss);
        if (maskType.equals("Normal")) {
            normalButton.setImageResource(R.drawable.ico_effect_active);
            embossButton.setImageResource(R.drawable.ico_effect_emboss);
        } else {
            normalButton.setImageResource(R.drawable.ico_effect_noraml);
            embossButton.setImageResource(R.drawable.ico_effect_emboss_active);
        }


        normalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskType = "Normal";
                normalButton.setImageResource(R.drawable.ico_effect_active);
                embossButton.setImageResource(R.drawable.ico_effect_emboss);
                // Normal makes buildMaskFilter return null, which removes the emboss.
                applyGradient(gradientType, gradientDirection, GRADIENT_COLORS[gradientIndex], gradientIndex);
            }
        });


        embossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskType = "Emboss";
                normalButton.setImageResource(R.drawable.ico_effect_noraml);
                embossButton.setImageResource(R.drawable.ico_effect_emboss_active);
                applyGradient(gradientType, gradientDirection, GRADIENT_COLORS[gradientIndex], gradientIndex);
            }
        });

        // Direction buttons update the adapter's orientation and re-render the current preset.
        ImageButton horizontalButton = findViewById(R.id.ibHorizontal);
        ImageButton verticalButton = findViewById(R.id.ibVertical);

        if (gradientDirection.equals("Horizontal")) {
            horizontalButton.setImageResource(R.drawable.ico_horizontal_active);
            verticalButton.setImageResource(R.drawable.ico_vertical);
        } else {
            horizontalButton.setImageResource(R.drawable.ico_horizontal);
            verticalButton.setImageResource(R.drawable.ico_vertical_active);
        }

        horizontalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gradientDirection = "Horizontal";
                horizontalButton.setImageResource(R.drawable.ico_horizontal_active);
                verticalButton.setImageResource(R.drawable.ico_vertical);
                if (adapter != null)
                    adapter.setOrientation(gradientDirection);
                applyGradient(gradientType, gradientDirection, GRADIENT_COLORS[gradientIndex], gradientIndex);
            }
        });


        verticalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gradientDirection = "Vertical";
                horizontalButton.setImageResource(R.drawable.ico_horizontal);
                verticalButton.setImageResource(R.drawable.ico_vertical_active);
                if (adapter != null)
                    adapter.setOrientation(gradientDirection);
                applyGradient(gradientType, gradientDirection, GRADIENT_COLORS[gradientIndex], gradientIndex);
            }
        });
    }

    /**
     * Shows pattern thumbnails in a six-column grid and wires the shared buttons for tiling and
     * emboss. Bare asset names from Patterns are merged with full paths of .jpg files from the
     * Patterns folder in app storage, so applyBitmapShader later receives either kind.
     */
    void setupPatternControls() {
        ThumbnailAdapter patternAdapter = new ThumbnailAdapter(this, "Patterns");
        RecyclerView recyclerView = findViewById(R.id.rvBottom);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerView.setAdapter(patternAdapter);
        ArrayList<String> assetFiles = listAssetFiles("Patterns");

        String path = AppUtils.storagePath + "Patterns";
        File folder = new File(path);
        if (folder.exists()) {
            String[] files = folder.list();
            if (files != null)
                for (int i = 0; i < files.length; i++) {
                    if (files[i].endsWith(".jpg")) {
                        if (assetFiles == null) assetFiles = new ArrayList<>();
                        assetFiles.add(path + "/" + files[i]);
                    }
                }
        }
        if (assetFiles != null) {
            // When both sources are empty the thumbnails are never set, as with fonts.
            patternAdapter.setThumbnails(assetFiles);
        }

        findViewById(R.id.clModeButtons).setVisibility(View.VISIBLE);
        // The same two buttons the gradient tool uses for Linear and Radial act here as Mirror and
        // Repeat.
        ImageButton mirrorButton = findViewById(R.id.ibFirstMode);
        ImageButton repeatButton = findViewById(R.id.ibSecondMode);

        // Repeat shows active only when tileMode is REPEAT; any other mode draws Mirror active.
        if (tileMode == Shader.TileMode.REPEAT) {
            mirrorButton.setImageResource(R.drawable.ico_mirror);
            repeatButton.setImageResource(R.drawable.ico_repeat_active);
        } else {
            mirrorButton.setImageResource(R.drawable.ico_mirror_active);
            repeatButton.setImageResource(R.drawable.ico_repeat);
        }


        mirrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tileMode = Shader.TileMode.MIRROR;
                mirrorButton.setImageResource(R.drawable.ico_mirror_active);
                repeatButton.setImageResource(R.drawable.ico_repeat);
                // Changes only the horizontal tiling; applyBitmapShader keeps the vertical axis
                // mirrored.
                applyBitmapShader(selectedImagePath);
            }
        });


        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tileMode = Shader.TileMode.REPEAT;
                mirrorButton.setImageResource(R.drawable.ico_mirror);
                repeatButton.setImageResource(R.drawable.ico_repeat_active);
                applyBitmapShader(selectedImagePath);
            }
        });

        // These effect buttons set patternMaskType, so patterns and gradients keep separate emboss
        // choices.
        ImageButton normalButton = findViewById(R.id.ibEffectNormal);
        ImageButton embossButton = findViewById(R.id.ibEffectEmboss);
        if (patternMaskType.equals("Normal")) {
            normalButton.setImageResource(R.drawable.ico_effect_active);
            embossButton.setImageResource(R.drawable.ico_effect_emboss);
        } else {
            normalButton.setImageResource(R.drawable.ico_effect_noraml);
            embossButton.setImageResource(R.drawable.ico_effect_emboss_active);
        }

        normalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                patternMaskType = "Normal";
                normalButton.setImageResource(R.drawable.ico_effect_active);
                embossButton.setImageResource(R.drawable.ico_effect_emboss);
                applyBitmapShader(selectedImagePath);
            }
        });


        embossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                patternMaskType = "Emboss";
                normalButton.setImageResource(R.drawable.ico_effect_noraml);
                embossButton.setImageResource(R.drawable.ico_effect_emboss_active);
                applyBitmapShader(selectedImagePath);

            }
        });

    }

    /**
     * Places the view 500 dp below its resting spot, twice 250 dp, and makes it visible. After a
     * 300 ms delay it slides up over 400 ms with a slight overshoot of tension 1.
     */
    void slideInView(View view) {
        view.setTranslationY(AppUtils.dpToPx(250) * 2);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .translationY(0)
                .setInterpolator(new OvershootInterpolator(1))
                .setStartDelay(300)
                .setDuration(400)
                .setListener(new Animator.AnimatorListener() {
                    public void onAnimationCancel(Animator animation) {
                    }

                    public void onAnimationEnd(Animator animation) {
                        // Visibility is set again at the end, in case the listener of an earlier
                        // slide-out on the same view hid it.
                        view.setVisibility(View.VISIBLE);
                    }

                    public void onAnimationRepeat(Animator animation) {
                    }

                    public void onAnimationStart(Animator animation) {
                    }
                }).start();
    }

    /**
     * Slides the view down by the same 500 dp with the same delay and timing, and hides it only
     * when the animation ends. Until then its visibility stays VISIBLE.
     */
    void slideOutView(View view) {
        view.animate()
                .translationY(AppUtils.dpToPx(250) * 2)
                .setInterpolator(new OvershootInterpolator(1))
                .setStartDelay(300)
                .setDuration(400)
                .setListener(new Animator.AnimatorListener() {
                    public void onAnimationCancel(Animator animation) {
                    }

                    public void onAnimationEnd(Animator animation) {
                        // GONE removes the panel from layout, so onBackPressed's next check falls
                        // through to finishing.
                        view.setVisibility(View.GONE);
                    }

                    public void onAnimationRepeat(Animator animation) {
                    }

                    public void onAnimationStart(Animator animation) {
                    }
                }).start();

    }

    /**
     * Request code 27 is the one the add button uses for the pattern pack and 28 for the font
     * pack. The lists are rebuilt so newly stored files appear, whatever the result code.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 27)
            setupPatternControls();
        else if (requestCode == 28)
            loadFontsFromFolder("All");
    }

    /**
     * Back works in stages. An expanded panel shrinks to 250 dp first, a visible panel then slides
     * out, and only with the panel hidden does the activity close.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.clFontStylePanel).getVisibility() == View.VISIBLE && findViewById(R.id.clFontStylePanel).getHeight() > AppUtils.dpToPx(250)) {
            animatePanelHeight(findViewById(R.id.clFontStylePanel).getHeight(), AppUtils.dpToPx(250));
            ((ImageView) findViewById(R.id.ibTopUpDown)).setImageResource(R.drawable.up);
        } else if (findViewById(R.id.clFontStylePanel).getVisibility() == View.VISIBLE) {
            // The mode buttons and direction row are hidden right away rather than at the end of
            // the slide.
            slideOutView(findViewById(R.id.clFontStylePanel));
            findViewById(R.id.clModeButtons).setVisibility(View.GONE);
            findViewById(R.id.rlGradientController).setVisibility(View.GONE);
        } else {
            // Leaving this way never writes the shader, text or shadow to AppSession; only the
            // Done button does.
            if (!AppSession.getInstance().hasSavedText())
                AppSession.getInstance().setSavedText(null);
            finish();
        }
    }

    /**
     * Restores the typeface and shader held in AppSession, then wires the text watcher, menus,
     * pickers, seekbars and panel buttons.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sena_layout_add_text);
        inputText = findViewById(R.id.acInputText);
        previewText = findViewById(R.id.tvTextPreview);
        if (AppSession.getInstance().getTypeface() != null) {
            inputText.setTypeface(AppSession.getInstance().getTypeface());
            previewText.setTypeface(AppSession.getInstance().getTypeface());
        }

        if (AppSession.getInstance().getShader() != null) {
            previewText.getPaint().setShader(AppSession.getInstance().getShader());
        }
        inputText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The preview mirrors the input on every change.
                previewText.setText(inputText.getText().toString());
                switch (fillMode) {
                    case "Color":
                        break;

                    case "Gradient":
                        // The gradient is rebuilt because it is sized to the preview's width at
                        // the time of the call. It returns early if no gradient colors are stored
                        // yet.
                        applyGradient(gradientType, gradientDirection, gradientColors, gradientIndex);
                        break;
                    case "Pattern":
                        // Re-applies the pattern so the new text is filled, and does nothing while
                        // no pattern is chosen.
                        applyBitmapShader(selectedImagePath);
                        break;
                }
            }
        });

        setupColorList();
        findViewById(R.id.ibEffectsBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.ibEffectsDone).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Empty text shows a toast and keeps the activity open, so nothing is saved.
                if (inputText.getText().toString().isEmpty()) {
                    Toast.makeText(SENAAddTextActivityy.this, "Fill the Text !", Toast.LENGTH_SHORT).show();
                    return;
                }

                // In color mode the picker has cleared the shader, so null is saved. The text is
                // trimmed of leading and trailing spaces.
                AppSession.getInstance().setSavedShader(previewText.getPaint().getShader());
                AppSession.getInstance().setSavedText(previewText.getText().toString().trim());
                // Shadow values reach AppSession only here, as zeros unless shadow mode was
                // opened.
                applyShadow(shadowEnabled);
                finish();
            }
        });

        ((ColorPickerSeekBar) findViewById(R.id.colorPickerWithShader)).setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                // The chosen color is also stored in the shared AppUtils.backgroundColor.
                AppUtils.backgroundColor = color;
                fillMode = "Color";
                hideKeyboard();
                // The shader must be cleared for the solid color to show, since a paint shader
                // overrides the text color.
                previewText.getPaint().setShader(null);
                previewText.setTextColor(color);
                previewText.setText(inputText.getText().toString());
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ((ColorPickerSeekBar) findViewById(R.id.colorPickerShadowShader)).setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                if (fillMode != "Color" || fillMode != "Shadow")
                    previewText.getPaint().setShader(null);
                hideKeyboard();
                // A new shadow color is drawn at once with the current radius and the same offset
                // on both axes, so a positive offset puts the shadow down and to the right.
                shadowColor = color;
                previewText.setText(inputText.getText().toString());
                previewText.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, shadowColor);
                previewText.setText(inputText.getText().toString());
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ((SeekBar) findViewById(R.id.seekbarShadowDepth)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                previewText.getPaint().setShader(null);
                // Radius is progress plus 5, so progress 0 gives 5 and progress 20 gives 25; the
                // radius is never below 5 for non-negative progress.
                shadowRadius = progress + 5;
                previewText.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, shadowColor);
                previewText.setText(inputText.getText().toString());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ((SeekBar) findViewById(R.id.seekbarShadowOpacity)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                previewText.getPaint().setShader(null);
                // Offset is progress minus 5, so progress 0 gives -5 (up and left), 5 gives 0 and
                // 15 gives 10.
                shadowOffset = progress - 5;
                previewText.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, shadowColor);
                previewText.setText(inputText.getText().toString());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Opens the font or pattern pack for the current mode; the request code tells
        // onActivityResult which list to rebuild. In other modes the click does nothing.
        findViewById(R.id.llAdd).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (currentIconMode.equals("fonticon"))
                    startActivityForResult(new Intent(SENAAddTextActivityy.this, SENAFontPackActivity.class), 28);
                else if (currentIconMode.equals("patternicon"))
                    startActivityForResult(new Intent(SENAAddTextActivityy.this, SENAPatternPackActivity.class), 27);

            }
        });

        findViewById(R.id.ibTopUpDown).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // At or below 250 dp the panel grows to 320 dp and the arrow points down;
                // otherwise it shrinks back to 250 dp.
                if (findViewById(R.id.clFontStylePanel).getHeight() <= AppUtils.dpToPx(250)) {
                    animatePanelHeight(findViewById(R.id.clFontStylePanel).getHeight(), AppUtils.dpToPx(320));
                    ((ImageView) findViewById(R.id.ibTopUpDown)).setImageResource(R.drawable.down);
                } else {
                    animatePanelHeight(findViewById(R.id.clFontStylePanel).getHeight(), AppUtils.dpToPx(250));
                    ((ImageView) findViewById(R.id.ibTopUpDown)).setImageResource(R.drawable.up);
                }
            }
        });
    }

    /**
     * Clears AppSession's pending shadow flag whenever the activity resumes.
     */
    protected void onResume() {
        if (AppSession.getInstance().isShadowPending())
            AppSession.getInstance().setShadowPending(false);

        super.onResume();
    }

    protected void onStart() {
        super.onStart();
        // Restores saved text into both fields. Setting the input also fires the text watcher,
        // which copies the text to the preview again and re-applies the current fill.
        if (AppSession.getInstance().hasSavedText()) {
            inputText.setText(AppSession.getInstance().getSavedText());
            previewText.setText(AppSession.getInstance().getSavedText());
        }

    }

}
