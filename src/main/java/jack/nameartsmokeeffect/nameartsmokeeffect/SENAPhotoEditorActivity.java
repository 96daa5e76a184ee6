/*
 * Runs the editor screen, where a canvas of stacked image layers is built up and then handed on as
 * one captured bitmap. The layers are background, watercolor with an optional 3D overlay, shape
 * with a stroke copy, and frame, plus stickers, text, free drawing and an optional watermark. The
 * string currentMode works as a state machine: menu choices move it from "back" to a tool row
 * ("bgicon", "drawicon", "shapeicon") and on to a sub-mode, and resetPanel and onBackPressed walk
 * it back one level at a time. applyAsset takes a grid position and path, decodes the bitmap from
 * the APK assets or from the external storage folder, resets that layer's slider fields and
 * remembers the path. showEditControls later reloads that path as the unblurred source for the
 * shared sliders, which serve three layers through per-layer fields. Other screens are started for
 * results and answered in onActivityResult, while AppSession and the static
 * AppConstants.placeholderImage carry text and bitmaps between screens.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.adapter.ColorGradientAdapter;
import app.editor.adapter.IconAdapter;
import adapter.MagicPaintAdapter;
import app.editor.adapter.PhotoAdapter;

import blur.BlurHelper;

import brush.BrushItem;
import brush.BrushProvider;

import com.google.android.gms.ads.AdSize;
import com.google.android.material.tabs.TabLayout;
import com.warkiz.widget.IndicatorSeekBar;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.widget.PopupSeekBar;
import com.xiaopo.flying.sticker.widget.SizePopupWindow;
import com.yalantis.ucrop.UCrop;

import popup.OpacityPopup;

import sticker.StickerComponent;
import sticker.StickerInfo;

import app.ads.AdManager;
import app.ads.AppConstants;
import app.ads.AppSession;
import app.ads.AppUtils;
import app.ads.ScreenSizes;

import jack.nameartsmokeeffect.nameartsmokeeffect.pack.SENABGPackActivity;
import jack.nameartsmokeeffect.nameartsmokeeffect.pack.SENAFramePackActivity;
import jack.nameartsmokeeffect.nameartsmokeeffect.pack.SENAShapePackActivity;
import jack.nameartsmokeeffect.nameartsmokeeffect.pack.SENAWaterPackActivity;
import jack.nameartsmokeeffect.nameartsmokeeffect.view.ColorPickerSeekBar;
import jack.nameartsmokeeffect.nameartsmokeeffect.view.TextEditView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Activity keeping most state in instance fields, plus static fields (stickerView, brushPreview,
 * canvasLayout, snapAdded, brushIndex, drawingColor) that static helpers such as clearBorders and
 * setDrawColor use. onCreate reassigns the static views and snapAdded, so they refer to the most
 * recently created editor, while brushIndex is never reset and the chosen brush carries over.
 */
public class SENAPhotoEditorActivity extends AppCompatActivity {

    /**
     * Shows the current brush; its image comes from AppConstants.resourceIds at the same index the
     * brush has in BrushProvider.getBrushes.
     */
    static ImageView brushPreview;
    /**
     * Drawing surface for brush and magic paint strokes; its brushDrawing flag and setMagicPaint
     * switch between the two modes, and static helpers such as setDrawColor reach it through this
     * static field.
     */
    static StickerView stickerView;
    private ImageView backgroundImage, watercolorImage, frameImage, shapeImage, shapeOverlay;
    ImageView threeDOverlay;
    private TextEditView textEditView;
    private TextEditView selectedEditView;
    TextView watermarkText;
    SharedPreferences watermarkPrefs;
    SharedPreferences.Editor prefsEditor;
    ImageButton doneButton;
    /**
     * Controls the tag feature: onToolSelected opens the tag popup only while this is false, and
     * saveAndNext reads it before capturing.
     */
    static boolean snapAdded = false;

    AdManager adHelper;
    SharedPreferences settingsPrefs;
    SharedPreferences.Editor settingsEditor;

    PopupSeekBar sizeSeekBar, opacitySeekBar;

    /**
     * Background slider state. Colour values are LightingColorFilter multipliers where 255 leaves
     * a channel unchanged, opacity 0–100 becomes view alpha through value*2+55, and scale is an
     * offset where the view scale is value/100+1, so 0 means scale 1.
     */
    private int bgRed = 255;
    private int bgBlue = 255;
    private int bgGreen = 255;
    private int bgOpacity = 100;
    private int bgScaleX = 0;
    private int bgScaleY = 0;
    private int bgRotation = 0;
    private int bgBlur = 0;
    /**
     * Watercolor slider state with the same meanings; each value is applied to both the watercolor
     * view and its 3D overlay.
     */
    private int wcRed = 255;
    private int wcBlue = 255;
    private int wcGreen = 255;
    private int wcOpacity = 100;
    private int wcScaleX = 0;
    private int wcScaleY = 0;
    private int wcRotation = 0;
    private int wcBlur = 0;
    /**
     * Stroke tint for shapeImage; applyAsset sets all three to 0, which turns every colour channel
     * black until the stroke sliders raise them.
     */
    private int strokeRed, strokeGreen, strokeBlue;
    /**
     * strokeInset is the largest padding, derived from the canvas size in applyAsset;
     * strokePadding is the percentage of it applied to shapeOverlay; strokeAlpha and
     * shOverlayOpacity go through the value*2+55 alpha mapping.
     */
    private int strokeInset, strokePadding = 20, strokeAlpha = 100, shOverlayOpacity = 100;
    /**
     * Shape slider state: colour tints shapeOverlay only, while opacity, scale, rotation and blur
     * go to both shape views.
     */
    private int shRed = 255;
    private int shBlue = 255;
    private int shGreen = 255;
    private int shOpacity = 100;
    private int shScaleX = 0;
    private int shScaleY = 0;
    private int shRotation = 0;
    private int shBlur = 0;

    /**
     * Position of magicPaintName in magicPaintList, used to scroll the paint list;
     * onMagicPaintSelected and the sign button keep the two in step.
     */
    private int magicPaintIndex = 71;
    /**
     * Stamp file read from assets/MagicPaint in onCreate.
     */
    private String magicPaintName = "mg1.png";
    ArrayList magicPaintList = new ArrayList();

    /**
     * Static so the static clearBorders can walk its children; sticker components are added here.
     */
    private static RelativeLayout canvasLayout;
    /**
     * canvas is the area captured in saveAndNext and sized by applyCanvasSize; touchLayer holds
     * the text views and, while clickable, clears selections on tap.
     */
    RelativeLayout canvas, touchLayer;
    /**
     * loadedBitmap is the unblurred source of the layer being edited, reloaded in
     * showEditControls; overlayBitmap is the unblurred 3D watercolor overlay kept by applyAsset.
     * Each blur starts from these, so repeated blurs do not stack.
     */
    Bitmap loadedBitmap, overlayBitmap;
    /**
     * width and height come from the intent and fix the canvas aspect and stroke inset; ratioW and
     * ratioH set the crop ratio; socialPos chooses the starting text scale.
     */
    private int width, height, ratioW, ratioH, socialPos;

    /**
     * Current gradient settings, compared by value when the gradient buttons are drawn and passed
     * to applyGradient and the gradient adapter.
     */
    private String gradientDirection = "Horizontal";
    private String gradientType = "Linear";
    /**
     * currentMode is "back" on the main menu, a tool-row name such as "bgicon" on an icon row, or
     * a sub-mode name. The three paths hold the last chosen asset for each layer, either
     * asset-relative or a full storage path, and stay null until one is chosen.
     */
    String currentMode = "back", backgroundPath = null, watercolorPath = null, shapePath = null;
    /**
     * Shared by showWatermarkDialog and showColorDialog; the colour dialog's buttons close the
     * dialog through this field.
     */
    AlertDialog alertDialog = null;
    /**
     * Index of the last applied gradient, so the type and direction buttons can reapply the same
     * colours.
     */
    int gradientIndex = 0;

    /**
     * Static, so a brush chosen in one editor is still chosen in the next; it indexes both
     * BrushProvider.getBrushes and AppConstants.resourceIds.
     */
    private static int brushIndex = 0;
    /**
     * Pending brush colour: the colour dialog writes it while sliding and only pushes it to
     * stickerView on confirm.
     */
    private static int drawingColor = -12285748;

    /**
     * Builds the screen in a fixed order: ad settings and banner, canvas views and size, main
     * menu, watermark reset, drawing setup, then button wiring. The bt_color listener has to be
     * attached after initBrushAndSeekBars, because that method installs an empty one on the same
     * button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_editor);
        // A tag belongs to one editor: the static flag must not outlive it.
        snapAdded = false;

        // Ad settings read by loadBannerAd, so they are loaded before the banner.
        settingsPrefs = getSharedPreferences(getString(R.string.spf_name), MODE_PRIVATE);
        settingsEditor = settingsPrefs.edit();

        adHelper = new AdManager(getApplicationContext());
        loadBannerAd(findViewById(R.id.adlayout));

        canvas = findViewById(R.id.canvas);
        touchLayer = findViewById(R.id.touchLayer);
        // A tap on empty canvas clears sticker borders and leaves text edit mode; the drawing
        // modes make this layer non-clickable so strokes reach stickerView.
        touchLayer.setClickable(true);
        touchLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearBorders();
                deselectEdit(textEditView);
            }
        });
        backgroundImage = findViewById(R.id.background);
        watercolorImage = findViewById(R.id.watercolor);
        frameImage = findViewById(R.id.frame);
        shapeImage = findViewById(R.id.shape);
        shapeOverlay = findViewById(R.id.shape_overlay);
        threeDOverlay = findViewById(R.id.shape_overlayy);

        // Needs the canvas view found above and reads the size extras from the intent.
        applyCanvasSize();
        showMainMenu();

        canvasLayout = findViewById(R.id.drawingArea);
        watermarkText = findViewById(R.id.tv_fmwatermark);
        watermarkPrefs = getSharedPreferences(AppConstants.prefName, MODE_PRIVATE);
        prefsEditor = watermarkPrefs.edit();

        // A watermark left switched on from an earlier session is reset to its defaults here, so
        // every editor starts without one; the remove option in showWatermarkDialog writes the
        // same defaults.
        if (watermarkPrefs.getInt("watermark",0) == 1){
            prefsEditor.putInt("watermark", 0);
            prefsEditor.putInt("shadow", 0);
            prefsEditor.putInt("shadowcolor", Color.BLACK);
            prefsEditor.putInt("dx", 5);
            prefsEditor.putInt("dy", 5);
            prefsEditor.putInt("wmstringcolor", Color.BLACK);
            prefsEditor.putString("wmstringfont", "Fonts/All/all1.otf");
            prefsEditor.putString("wmstring", "Water Mark");
            prefsEditor.putInt("watermarkpos", 3);
            prefsEditor.commit();
            watermarkText.setVisibility(View.GONE);
        }

        stickerView = findViewById(R.id.stickerView);
        stickerView.setLooked(false);
        initBrushAndSeekBars();
        findViewById(R.id.bt_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showColorDialog();
            }
        });

        // Holds bare file names from assets/MagicPaint, or nothing if that folder is empty or cannot
        // be listed.
        magicPaintList = listAssets("MagicPaint");
        // Initial magic paint stamp; if the asset cannot be opened the exception is only logged
        // and no stamp is set.
        try {
            stickerView.setStampBitmap(BitmapFactory.decodeStream(getAssets().open("MagicPaint/" + magicPaintName)));
        } catch (IOException e) {
            e.printStackTrace();
        }

        findViewById(R.id.exitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmExit();
            }
        });

        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveAndNext();
            }
        });

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.editButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditControls();
            }
        });

        // Opens the pack screen for the current sub-mode; request codes 21 to 24 come back to
        // onActivityResult, which rebuilds the matching grid or tabs. In any other mode the button
        // does nothing.
        findViewById(R.id.oimg_btn_addphoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Class cls = null;
                int request = 0;

                if (currentMode.equals("bgcolor")) {

                    cls = SENABGPackActivity.class;
                    request = 22;

                } else if (currentMode.equals("watercolor")) {

                    cls = SENAWaterPackActivity.class;
                    request = 23;

                } else if (currentMode.equals("frameicon")) {

                    cls = SENAFramePackActivity.class;
                    request = 21;

                } else if (currentMode.equals("shapes")) {

                    cls = SENAShapePackActivity.class;
                    request = 24;

                } else {
                    return;
                }
                startActivityForResult(new Intent(SENAPhotoEditorActivity.this, cls), request);
            }
        });

        findViewById(R.id.collapseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the live height, so 150 dp or less counts as collapsed: it then grows to
                // 280 dp with a down arrow, otherwise it shrinks to 150 dp with an up arrow.
                if (findViewById(R.id.bottom_toolbar).getHeight() <= AppUtils.dpToPx(150)) {

                    animateHeight(findViewById(R.id.bottom_toolbar).getHeight(), AppUtils.dpToPx(280));
                    ((ImageView) findViewById(R.id.collapseButton)).setImageResource(R.drawable.ic_down_arrow);

                } else {

                    animateHeight(findViewById(R.id.bottom_toolbar).getHeight(), AppUtils.dpToPx(150));
                    ((ImageView) findViewById(R.id.collapseButton)).setImageResource(R.drawable.ic_up_arrow);
                }
            }
        });

        // Picks an image from the device; the result arrives as request 111, which starts a crop
        // at the canvas ratio.
        findViewById(R.id.localBackgroundButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                pickPhoto.setType("image/*");
                startActivityForResult(pickPhoto, 111);
            }
        });
    }

    /**
     * onStart runs on every return to this screen, so text left in AppSession by the add-text
     * screen is added once and then cleared; without the clearing each later return would add
     * another copy.
     */
    @Override
    protected void onStart() {

        super.onStart();

        if (AppSession.getInstance().getSavedText() != null) {

            addTextSticker();

            AppSession.getInstance().setSavedText(null);
            AppSession.getInstance().setShadowPending(false);
        }
    }

    /**
     * Steps currentMode back from a sub-mode to its parent and hides its panel: watercolor and
     * bgcolor go to "bgicon"; brush and magic paint go to "drawicon" after taps on the canvas are
     * re-enabled and drawing stops; shapes and stroke go to "back". Other modes are left as they
     * are. hideView calls this when the toolbar has slid away.
     */
    void resetPanel() {

        if (currentMode.equals("watercolor") || currentMode.equals("bgcolor")) {

            findViewById(R.id.bottom_tab).setVisibility(View.GONE);
            findViewById(R.id.bottom_grid).setVisibility(View.GONE);
            findViewById(R.id.galleryLayout).setVisibility(View.GONE);
            findViewById(R.id.bottom_gradientControls).setVisibility(View.GONE);
            findViewById(R.id.colorBar).setVisibility(View.GONE);
            currentMode = "bgicon";

        } else if (currentMode.equals("brushpaint")) {

            touchLayer.setClickable(true);
            stickerView.brushDrawing = false;
            findViewById(R.id.bottom_drawControls).setVisibility(View.GONE);
            currentMode = "drawicon";

        } else if (currentMode.equals("magicpaint")) {

            touchLayer.setClickable(true);
            stickerView.brushDrawing = false;
            findViewById(R.id.bottom_magicPaintControls).setVisibility(View.GONE);
            currentMode = "drawicon";

        } else if (currentMode.equals("shapes")) {

            findViewById(R.id.bottom_grid).setVisibility(View.GONE);
            findViewById(R.id.bottom_tab).setVisibility(View.GONE);
            findViewById(R.id.bottom_tab_layout).setVisibility(View.VISIBLE);
            currentMode = "back";
            findViewById(R.id.bottom_content).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_icons).setVisibility(View.GONE);

        } else if (currentMode.equals("stroke")) {

            findViewById(R.id.bottom_strokeControls).setVisibility(View.GONE);
            currentMode = "back";
            findViewById(R.id.bottom_content).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_icons).setVisibility(View.GONE);

            // The edit button only shows once a shape is applied, since showEditControls reloads
            // shapePath.
            if (shapePath != null) {

                findViewById(R.id.editButton).setVisibility(View.VISIBLE);

            } else {

                findViewById(R.id.editButton).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Slides the view down by twice dpToPx(150) after a 300 ms delay over 400 ms, then marks it
     * GONE and steps the mode back through resetPanel; the mode only changes once the animation
     * ends.
     */
    void hideView(final View view) {

        view.animate().translationY(AppUtils.dpToPx(150) * 2).setInterpolator(new OvershootInterpolator(1))
                .setStartDelay(300).setDuration(400).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                view.setVisibility(View.GONE);
                resetPanel();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }

    /**
     * Counterpart of hideView: the view starts offset below its place, becomes visible, and slides
     * up to translation 0 with the same delay, duration and overshoot.
     */
    void showViewAnimated(final View view) {

        view.setTranslationY(AppUtils.dpToPx(150) * 2);
        view.setVisibility(View.VISIBLE);
        view.animate().translationY(0).setInterpolator(new OvershootInterpolator(1))
                .setStartDelay(300).setDuration(400).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }

    /**
     * Animates the bottom toolbar's height between two pixel values over 300 ms by rewriting its
     * layout height on every frame and asking for a new layout, for example from the 150 dp height
     * to the 280 dp height when expanding.
     */
    void animateHeight(int from, int to) {

        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                // An ofInt animator supplies Integer values, hence the cast.
                findViewById(R.id.bottom_toolbar).getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                findViewById(R.id.bottom_toolbar).requestLayout();
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.play(anim);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

    /**
     * Fits the canvas to the screen width while keeping the intent's aspect ratio. For a 1920×1080
     * request on a 1080 px screen the canvas is 1080×607 (1080/1920×1080 = 607.5, truncated);
     * 1080×1920 gives 607×1080; equal sides give a square of screen width. Missing extras give a
     * square canvas and a 1:1 crop ratio.
     */
    private void applyCanvasSize() {

        int canvasWidth = 0;
        int canvasHeight = 0;

        width = getIntent().getIntExtra("width", AppUtils.screenWidth());
        height = getIntent().getIntExtra("height", AppUtils.screenWidth());
        ratioW = getIntent().getIntExtra("ratioW", 1);
        ratioH = getIntent().getIntExtra("ratioH", 1);
        socialPos = getIntent().getIntExtra("socialPos", 0);

        if (width > height) {

            canvasWidth = AppUtils.screenWidth();
            canvasHeight = (int) ((double) height / width * canvasWidth);

        } else if (width < height) {

            canvasHeight = AppUtils.screenWidth();
            canvasWidth = (int) ((double) width / height * canvasHeight);

        } else if (width == height) {

            canvasWidth = AppUtils.screenWidth();
            canvasHeight = AppUtils.screenWidth();
        }

        // Only the layout params are changed; the new size takes effect at the next layout pass.
        canvas.getLayoutParams().width = canvasWidth;
        canvas.getLayoutParams().height = canvasHeight;
    }

    /**
     * Hides the other borders first so only the new sticker shows one; an exception while adding
     * is logged and that sticker is dropped.
     */
    private void addBitmapSticker(Bitmap bitmap) {

        try {
            clearBorders();
            addSticker(0, bitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places a 140 dp square at the centre of canvasLayout: if dpToPx(70) is 210 on a 1080-wide
     * layout, x = 540 − 210 = 330 and the 420 px box spans 330 to 750. The new component starts
     * with its border shown, marking it as selected.
     */
    private void addSticker(int layer, Bitmap bitmap) {

        StickerInfo sticker = new StickerInfo();
        sticker.setX(canvasLayout.getWidth() / 2 - AppUtils.dpToPx(70));
        sticker.setY(canvasLayout.getHeight() / 2 - AppUtils.dpToPx(70));
        sticker.setWidth(AppUtils.dpToPx(140));
        sticker.setHeight(AppUtils.dpToPx(140));
        sticker.setRotation(0);
        sticker.setLayer(layer);
        sticker.setBitmap(bitmap);
        sticker.setTag("colored");
        sticker.setKind("STICKER");

        StickerComponent stickerComponent = new StickerComponent(this);
        stickerComponent.setComponentInfo(sticker);

        canvasLayout.addView(stickerComponent);
        stickerComponent.setBorderVisibility(true);
    }

    /**
     * Static and reads the static canvasLayout, so it works only once an editor's onCreate has set
     * that field; children that are not sticker components are skipped.
     */
    public static void clearBorders() {

        int count = canvasLayout.getChildCount();
        for (int i = 0; i < count; ++i) {

            View view = canvasLayout.getChildAt(i);
            if (view instanceof StickerComponent)
                ((StickerComponent) view).setBorderVisibility(false);
        }
    }

    /**
     * Creates a text view from AppSession's saved text and typeface, pins it to the top of
     * touchLayer and makes it the selected view. The remove and select callbacks keep
     * selectedEditView pointing at the view being edited.
     */
    private void addTextSticker() {

        textEditView = new TextEditView(this, null);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textEditView.setLayoutParams(layoutParams);
        textEditView.setText(AppSession.getInstance().getSavedText());
        textEditView.setType(AppSession.getInstance().getTypeface());

        textEditView.setOperationListener(new TextEditView.OperationListener() {
            @Override
            public void onRemove() {

                touchLayer.removeView(selectedEditView);
            }

            // Moves edit mode from the previous selection to the tapped text view.
            @Override
            public void onSelected(TextEditView textEditView) {

                selectedEditView.setInEdit(false);
                selectedEditView = textEditView;
                selectedEditView.setInEdit(true);
            }
        });
        touchLayer.addView(textEditView);
        // Set after the view is added; the text view is drawn in software from then on.
        textEditView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setActiveEdit(textEditView);
    }

    /**
     * Handles a main-menu tool type. Frames open their grid at once; text, watermark, tag and
     * sticker open other screens or popups; every other type becomes the current mode and switches
     * the menu to a two-icon row through showToolIcons, with the edit button hidden for drawing.
     */
    public void onToolSelected(String type) {

        if (type.equals("frameicon")) {

            currentMode = type;
            showViewAnimated(findViewById(R.id.bottom_toolbar));
            showFrames();

        } else if (type.equals("texticon")) {

            // Frame centre, for example a frame at x 0 and 1080 px wide gives 540; it is stored in
            // AppSession before the add-text screen opens.
            int dx = (int) (frameImage.getX() + frameImage.getWidth()/2);
            int dy = (int) (frameImage.getY() + frameImage.getHeight()/2);

            touchLayer.setClickable(true);

            AppSession.getInstance().setX(dx);
            AppSession.getInstance().setY(dy);

            // socialPos 2, 3 and 8 start text at scale 0.7; every other value starts at 1.
            if (socialPos != 2 && socialPos != 3 && socialPos != 8) {
                AppSession.getInstance().setTextScale(1f);
            } else {
                AppSession.getInstance().setTextScale(0.7f);
            }
            AppSession.getInstance().setTextRotation(0);

            startActivity(new Intent(SENAPhotoEditorActivity.this, SENAAddTextActivityy.class));

        } else if (type.equals("watermarkicon")) {

            // With a watermark already on, the user picks remove or edit in a dialog; otherwise
            // the watermark screen opens at once as request 14.
            if (watermarkPrefs.getInt("watermark",0) == 1) {

                showWatermarkDialog();

            } else {

                startActivityForResult(new Intent(SENAPhotoEditorActivity.this, SENAWatermarkActivity.class), 14);
            }

        } else if (type.equals("tagtipicon")) {

            // The mode returns to "back" whether or not the popup opens; the popup only opens
            // while snapAdded is false.
            currentMode = "back";
            if (!snapAdded) {

                showTextInputPopup();

            } else {

                snapAdded = true;
                Toast.makeText(getApplicationContext(), "Snap Already Added.", Toast.LENGTH_SHORT).show();
            }

        } else if (type.equals("stickericon")) {

            // Request 15's reply delivers the sticker bitmap through
            // AppConstants.placeholderImage.
            startActivityForResult(new Intent(this, SENAStickerActivity.class), 15);
            currentMode = type;

        } else {

            if (type.equals("drawicon")) {

                findViewById(R.id.editButton).setVisibility(View.INVISIBLE);

            } else {

                findViewById(R.id.editButton).setVisibility(View.VISIBLE);
            }

            currentMode = type;
            showToolIcons(type);
        }
    }

    /**
     * Enters a sub-mode and shows its panel. Brush paint turns stickerView.brushDrawing on and
     * magic paint off; magic paint does the reverse and wires its own buttons. Both make
     * touchLayer non-clickable so touches reach the drawing view, which resetPanel and
     * onBackPressed undo.
     */
    public void onModeSelected(String type) {

        if (type.equals("bgcolor")) {

            currentMode = type;
            setupBackgroundTabs();

        } else if (type.equals("watercolor")) {

            currentMode = type;
            setupWatercolorTabs();

        } else if (type.equals("shapes")) {

            currentMode = type;
            showShapes();

        } else if (type.equals("brushpaint")) {

            currentMode = type;
            findViewById(R.id.bottom_drawControls).setVisibility(View.VISIBLE);

            stickerView.brushDrawing = true;
            stickerView.setMagicPaint(false);
            touchLayer.setClickable(false);

            findViewById(R.id.bottom_magicPaintControls).setVisibility(View.GONE);

        } else if (type.equals("magicpaint")) {

            currentMode = type;
            stickerView.setMagicPaint(true);
            touchLayer.setClickable(false);
            stickerView.brushDrawing = false;

            setupMagicPaintListeners();
            showMagicPaintList();

            findViewById(R.id.bottom_drawControls).setVisibility(View.GONE);
            findViewById(R.id.bottom_magicPaintControls).setVisibility(View.VISIBLE);

        } else if (type.equals("stroke")) {

            currentMode = type;
            showStrokeControls();
        }
    }

    /**
     * Rebuilds the background category tabs from resources on every call, removing old tabs first
     * because the same TabLayout also serves watercolors. Tab names "Gallery", "Gradients" and
     * "Colors" switch to their own panels; any other name is an asset folder under Backgrounds.
     */
    private void setupBackgroundTabs() {

        findViewById(R.id.bottom_tab).setVisibility(View.VISIBLE);

        TabLayout tabLayout = findViewById(R.id.bottom_tab_layout);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);

        if (tabLayout.getChildCount() > 0) {
            tabLayout.removeAllTabs();
        }

        String[] list = getResources().getStringArray(R.array.background_categories);

        if (list.length > 0) {
            for (String item : list) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(item);
                tabLayout.addTab(tab);
            }
        }

        // Shows the first category at once, without waiting for a tab event.
        showBackgroundCategory(list[0]);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if (tab.getText().toString().equals("Gallery")) {

                    findViewById(R.id.editButton).setVisibility(View.INVISIBLE);
                    findViewById(R.id.colorBar).setVisibility(View.GONE);
                    findViewById(R.id.bottom_grid).setVisibility(View.GONE);
                    findViewById(R.id.galleryLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.bottom_gradientControls).setVisibility(View.GONE);

                } else if (tab.getText().toString().equals("Gradients")) {

                    findViewById(R.id.editButton).setVisibility(View.INVISIBLE);
                    findViewById(R.id.colorBar).setVisibility(View.GONE);
                    findViewById(R.id.bottom_grid).setVisibility(View.VISIBLE);
                    findViewById(R.id.galleryLayout).setVisibility(View.GONE);

                    // Each gradient entry is a space-separated list of colour strings that
                    // applyGradient parses.
                    final String[] gradients = getResources().getStringArray(R.array.background_gradients);
                    final ColorGradientAdapter adapter = new ColorGradientAdapter(SENAPhotoEditorActivity.this, gradients, "Clamp", gradientType, gradientDirection);

                    RecyclerView recycler = findViewById(R.id.bottom_grid);
                    recycler.setLayoutManager(new GridLayoutManager(SENAPhotoEditorActivity.this, 6));
                    recycler.setAdapter(adapter);

                    findViewById(R.id.bottom_gradientControls).setVisibility(View.VISIBLE);
                    final ImageButton linear = findViewById(R.id.linearGradient);
                    final ImageButton radial = findViewById(R.id.radialGradient);

                    // Draws the type buttons to match the stored type; direction only applies to
                    // linear gradients, so its buttons are hidden for radial.
                    if (gradientType.equals("Linear")) {

                        findViewById(R.id.orientation_buttons).setVisibility(View.VISIBLE);

                        linear.setImageResource(R.drawable.ic_linear_gradient_on);
                        radial.setImageResource(R.drawable.ic_radial_gradient);

                    } else {

                        linear.setImageResource(R.drawable.ic_linear_gradient);
                        radial.setImageResource(R.drawable.ic_radial_gradient_on);
                        findViewById(R.id.orientation_buttons).setVisibility(View.GONE);
                    }

                    // Each type or direction button stores the new setting, updates the adapter's
                    // previews and reapplies the colours at gradientIndex with the new setting.
                    linear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            gradientType = "Linear";
                            linear.setImageResource(R.drawable.ic_linear_gradient_on);
                            radial.setImageResource(R.drawable.ic_radial_gradient);
                            findViewById(R.id.orientation_buttons).setVisibility(View.VISIBLE);

                            if (adapter != null) {

                                adapter.setGradientType(gradientType);
                            }
                            applyGradient(gradientType, gradientDirection, gradients[gradientIndex], gradientIndex);
                        }
                    });

                    radial.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            gradientType = "Radial";
                            linear.setImageResource(R.drawable.ic_linear_gradient);
                            radial.setImageResource(R.drawable.ic_radial_gradient_on);
                            findViewById(R.id.orientation_buttons).setVisibility(View.GONE);

                            if (adapter != null) {

                                adapter.setGradientType(gradientType);
                            }
                            applyGradient(gradientType, gradientDirection, gradients[gradientIndex], gradientIndex);
                        }
                    });

                    final ImageButton horizontal = findViewById(R.id.gradient_horizontal);
                    final ImageButton vertical = findViewById(R.id.gradient_vertical);

                    if (gradientDirection.equals("Horizontal")) {

                        horizontal.setImageResource(R.drawable.ic_gradient_horizontal_on);
                        vertical.setImageResource(R.drawable.ic_gradient_vertical);

                    } else {

                        horizontal.setImageResource(R.drawable.ic_gradient_horizontal);
                        vertical.setImageResource(R.drawable.ic_gradient_vertical_on);
                    }

                    horizontal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            gradientDirection = "Horizontal";
                            horizontal.setImageResource(R.drawable.ic_gradient_horizontal_on);
                            vertical.setImageResource(R.drawable.ic_gradient_vertical);

                            if (adapter != null) {
                                adapter.setOrientation(gradientDirection);
                            }
                            applyGradient(gradientType, gradientDirection, gradients[gradientIndex], gradientIndex);
                        }
                    });
                    vertical.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            gradientDirection = "Vertical";
                            horizontal.setImageResource(R.drawable.ic_gradient_horizontal);
                            vertical.setImageResource(R.drawable.ic_gradient_vertical_on);

                            if (adapter != null) {
                                adapter.setOrientation(gradientDirection);
                            }
                            applyGradient(gradientType, gradientDirection, gradients[gradientIndex], gradientIndex);
                        }
                    });

                } else if (tab.getText().toString().equals("Colors")) {

                    findViewById(R.id.editButton).setVisibility(View.INVISIBLE);
                    findViewById(R.id.colorBar).setVisibility(View.VISIBLE);
                    findViewById(R.id.bottom_grid).setVisibility(View.GONE);
                    findViewById(R.id.galleryLayout).setVisibility(View.GONE);
                    findViewById(R.id.bottom_gradientControls).setVisibility(View.GONE);

                    // Choosing a colour on the bar replaces any image with a solid background
                    // colour.
                    ColorPickerSeekBar seekBar = findViewById(R.id.seekBar);
                    seekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorChangeListener() {
                        @Override
                        public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {

                            backgroundImage.setImageBitmap(null);
                            backgroundImage.setBackgroundColor(color);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });

                } else {

                    showBackgroundCategory(tab.getText().toString());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Shows one background category: bare asset names from assets/Backgrounds/<category> followed
     * by full paths of .jpg files in the same folder under AppUtils.storagePath. applyAsset later
     * tells the two kinds apart by checking whether the path contains storagePath.
     */
    protected void showBackgroundCategory(String category) {

        findViewById(R.id.colorBar).setVisibility(View.GONE);
        findViewById(R.id.bottom_grid).setVisibility(View.VISIBLE);
        findViewById(R.id.galleryLayout).setVisibility(View.GONE);
        findViewById(R.id.bottom_gradientControls).setVisibility(View.GONE);

        // The edit button only appears once a background has been chosen.
        if (backgroundPath != null) {

            findViewById(R.id.editButton).setVisibility(View.VISIBLE);

        } else {

            findViewById(R.id.editButton).setVisibility(View.INVISIBLE);
        }

        // The adapter is given the same folder path that the asset listing below uses.
        PhotoAdapter adapter = new PhotoAdapter(SENAPhotoEditorActivity.this, "Backgrounds/" + category);

        RecyclerView recycler = findViewById(R.id.bottom_grid);
        recycler.setLayoutManager(new GridLayoutManager(SENAPhotoEditorActivity.this, 6));
        recycler.setAdapter(adapter);

        ArrayList photoList = listAssets("Backgrounds/" + category);

        String extStorage = AppUtils.storagePath + "Backgrounds/" + category;
        File extPhotoFolder = new File(extStorage);

        // Files on storage are optional; when the folder is missing or cannot be listed, only the
        // asset names are shown.
        if (extPhotoFolder.exists()) {

            String[] extFilelist = extPhotoFolder.list();

            if (extFilelist != null) {

                for (int i = 0; i < extFilelist.length; i++) {

                    if (extFilelist[i].endsWith(".jpg")) {

                        photoList.add(extStorage + "/" + extFilelist[i]);
                    }
                }
            }
        }
        if (photoList != null) {
            adapter.setItems(photoList);
        }
    }

    /**
     * Shows the two-icon row for a tool and binds both icons to its sub-modes: bgicon gives
     * watercolor and bgcolor, drawicon gives magic paint and brush paint, shapeicon gives shapes
     * and stroke. The listeners capture type, so they are rebound on every call.
     */
    private void showToolIcons(String type) {

        findViewById(R.id.bottom_content).setVisibility(View.GONE);
        findViewById(R.id.bottom_icons).setVisibility(View.VISIBLE);
        findViewById(R.id.optionLayout).setVisibility(View.VISIBLE);

        if (type.equals("bgicon")) {

            ((ImageButton) findViewById(R.id.mode_toolIcon1)).setImageResource(R.drawable.ic_mode_watercolor);
            ((ImageButton) findViewById(R.id.mode_toolIcon2)).setImageResource(R.drawable.ic_mode_color);

        } else if (type.equals("drawicon")) {

            ((ImageButton) findViewById(R.id.mode_toolIcon1)).setImageResource(R.drawable.ic_mode_magicpaint);
            ((ImageButton) findViewById(R.id.mode_toolIcon2)).setImageResource(R.drawable.ic_mode_brushpaint);

        } else if (type.equals("shapeicon")) {

            ((ImageButton) findViewById(R.id.mode_toolIcon1)).setImageResource(R.drawable.ic_mode_shapes);
            ((ImageButton) findViewById(R.id.mode_toolIcon2)).setImageResource(R.drawable.ic_mode_stroke);

            if (shapePath != null) {

                findViewById(R.id.editButton).setVisibility(View.VISIBLE);

            } else {

                findViewById(R.id.editButton).setVisibility(View.INVISIBLE);
            }
        }

        findViewById(R.id.editButton).setVisibility(View.INVISIBLE);

        findViewById(R.id.mode_toolIcon1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (type.equals("bgicon")) {

                    onModeSelected("watercolor");

                } else if (type.equals("drawicon")) {

                    onModeSelected("magicpaint");

                } else if (type.equals("shapeicon")) {

                    onModeSelected("shapes");
                }
                // The toolbar slides in after the sub-mode has prepared its panel.
                showViewAnimated(findViewById(R.id.bottom_toolbar));
            }
        });

        findViewById(R.id.mode_toolIcon2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (type.equals("bgicon")) {

                    onModeSelected("bgcolor");

                } else if (type.equals("drawicon")) {

                    onModeSelected("brushpaint");

                } else if (type.equals("shapeicon")) {

                    onModeSelected("stroke");
                }
                showViewAnimated(findViewById(R.id.bottom_toolbar));
            }
        });
    }

    /**
     * Watercolor counterpart of setupBackgroundTabs without the special tabs: every tab name is a
     * folder under WaterColor.
     */
    private void setupWatercolorTabs() {

        findViewById(R.id.bottom_tab).setVisibility(View.VISIBLE);

        TabLayout tabLayout = findViewById(R.id.bottom_tab_layout);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        if (tabLayout.getChildCount() > 0) {
            tabLayout.removeAllTabs();
        }

        String[] list = getResources().getStringArray(R.array.watercolor_categories);

        if (list.length > 0) {
            for (String item : list) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(item);
                tabLayout.addTab(tab);
            }
        }

        showWatercolorCategory(list[0]);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                showWatercolorCategory(tab.getText().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Lists watercolors like backgrounds but from .png files, leaving out "_overlay" companion
     * images so only base images appear; applyAsset finds each companion by name.
     */
    protected void showWatercolorCategory(String category) {

        findViewById(R.id.colorBar).setVisibility(View.GONE);
        findViewById(R.id.bottom_grid).setVisibility(View.VISIBLE);
        findViewById(R.id.galleryLayout).setVisibility(View.GONE);
        findViewById(R.id.bottom_gradientControls).setVisibility(View.GONE);

        if (watercolorPath != null) {

            findViewById(R.id.editButton).setVisibility(View.VISIBLE);

        } else {

            findViewById(R.id.editButton).setVisibility(View.INVISIBLE);
        }

        PhotoAdapter adapter = new PhotoAdapter(SENAPhotoEditorActivity.this, "WaterColor/" + category);

        RecyclerView recycler = findViewById(R.id.bottom_grid);
        recycler.setLayoutManager(new GridLayoutManager(SENAPhotoEditorActivity.this, 6));
        recycler.setAdapter(adapter);

        // Drops "_overlay" names from the assets, as the loop below does for storage files.
        ArrayList photoList = listAssetsWithoutOverlay("WaterColor/" + category);

        String extStorage = AppUtils.storagePath + "WaterColor/" + category;
        File extPhotoFolder = new File(extStorage);

        if (extPhotoFolder.exists()) {

            String[] extFilelist = extPhotoFolder.list();

            if (extFilelist != null) {

                for (int i = 0; i < extFilelist.length; i++) {

                    if (extFilelist[i].endsWith(".png") && !extFilelist[i].contains("_overlay")) {

                        photoList.add(extStorage + "/" + extFilelist[i]);
                    }
                }
            }
        }

        if (photoList != null) {

            adapter.setItems(photoList);
        }
    }

    /**
     * Shapes have no categories, so the tab row is hidden and only the grid shows; asset names and
     * storage .png paths are combined as for backgrounds.
     */
    private void showShapes() {

        findViewById(R.id.bottom_grid).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_tab).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_tab_layout).setVisibility(View.GONE);
        findViewById(R.id.bottom_strokeControls).setVisibility(View.GONE);

        if (shapePath != null) {

            findViewById(R.id.editButton).setVisibility(View.VISIBLE);

        } else {

            findViewById(R.id.editButton).setVisibility(View.INVISIBLE);
        }

        PhotoAdapter adapter = new PhotoAdapter(SENAPhotoEditorActivity.this, "Shapes");

        RecyclerView recycler = findViewById(R.id.bottom_grid);
        recycler.setLayoutManager(new GridLayoutManager(SENAPhotoEditorActivity.this, 6));
        recycler.setAdapter(adapter);

        ArrayList photoList = listAssets("Shapes");

        String extStorage = AppUtils.storagePath + "Shapes";
        File extPhotoFolder = new File(extStorage);

        if (extPhotoFolder.exists()) {

            String[] extFilelist = extPhotoFolder.list();

            if (extFilelist != null) {

                for (int i = 0; i < extFilelist.length; i++) {

                    if (extFilelist[i].endsWith(".png")) {

                        photoList.add(extStorage + "/" + extFilelist[i]);
                    }
                }
            }
        }

        if (photoList != null) {

            adapter.setItems(photoList);
        }
    }

    /**
     * Shows the stroke sliders set to the stored stroke values. Red, green and blue rebuild
     * shapeImage's LightingColorFilter from all three fields, so moving one keeps the others;
     * padding insets shapeOverlay by a percentage of strokeInset; alpha maps progress to view
     * alpha.
     */
    void showStrokeControls() {

        findViewById(R.id.editButton).setVisibility(View.INVISIBLE);

        findViewById(R.id.bottom_tab).setVisibility(View.GONE);
        findViewById(R.id.bottom_grid).setVisibility(View.GONE);
        findViewById(R.id.bottom_strokeControls).setVisibility(View.VISIBLE);

        ((IndicatorSeekBar)findViewById(R.id.strokeRedSeek)).setProgress(strokeRed);
        ((IndicatorSeekBar)findViewById(R.id.strokeGreenSeek)).setProgress(strokeGreen);
        ((IndicatorSeekBar)findViewById(R.id.strokeBlueSeek)).setProgress(strokeBlue);
        ((IndicatorSeekBar)findViewById(R.id.strokePaddingSeek)).setProgress(strokePadding);
        ((IndicatorSeekBar)findViewById(R.id.strokeAlphaSeek)).setProgress(strokeAlpha);

        ((IndicatorSeekBar)findViewById(R.id.strokeRedSeek)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int progress) {
            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {

                strokeRed = progress;
                // With add 0 the filter multiplies each channel by value/255, so 0 blacks a
                // channel out and 255 keeps it.
                shapeImage.setColorFilter(new LightingColorFilter(Color.rgb(strokeRed, strokeGreen, strokeBlue), 0));
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {
            }
        });

        ((IndicatorSeekBar)findViewById(R.id.strokeGreenSeek)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int progress) {
            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {

                strokeGreen = progress;
                shapeImage.setColorFilter(new LightingColorFilter(Color.rgb(strokeRed, strokeGreen, strokeBlue), 0));
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {
            }
        });

        ((IndicatorSeekBar)findViewById(R.id.strokeBlueSeek)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int progress) {
            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {

                strokeBlue = progress;
                shapeImage.setColorFilter(new LightingColorFilter(Color.rgb(strokeRed, strokeGreen, strokeBlue), 0));
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {
            }
        });

        ((IndicatorSeekBar)findViewById(R.id.strokePaddingSeek)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int progress) {
            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {

                strokePadding = progress;
                // A percentage of the largest inset: strokeInset 196 at progress 50 gives 98 px on
                // every side.
                int padding = strokeInset * strokePadding / 100;

                if (progress == 0) {

                    shapeOverlay.setPadding(0,0,0,0);

                } else {

                    shapeOverlay.setPadding(padding,padding,padding,padding);
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {
            }
        });

        ((IndicatorSeekBar)findViewById(R.id.strokeAlphaSeek)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int progress) {
            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {

                strokeAlpha = progress;
                // A progress of 0 gives alpha 55 and 100 gives 255.
                shapeImage.setAlpha(strokeAlpha*2 + 55);
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {
            }
        });
    }

    /**
     * Opens the frame grid in place of the tool icons; optionLayout becomes INVISIBLE, keeping its
     * space, and the edit button is hidden because frames have no edit sliders.
     */
    private void showFrames() {

        findViewById(R.id.bottom_grid).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_tab).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_tab_layout).setVisibility(View.GONE);
        findViewById(R.id.bottom_content).setVisibility(View.GONE);
        findViewById(R.id.bottom_icons).setVisibility(View.VISIBLE);
        findViewById(R.id.optionLayout).setVisibility(View.INVISIBLE);

        findViewById(R.id.editButton).setVisibility(View.INVISIBLE);

        PhotoAdapter adapter = new PhotoAdapter(SENAPhotoEditorActivity.this, "Frames");

        RecyclerView recycler = findViewById(R.id.bottom_grid);
        recycler.setLayoutManager(new GridLayoutManager(SENAPhotoEditorActivity.this, 6));
        recycler.setAdapter(adapter);

        ArrayList photoList = listAssets("Frames");

        String extStorage = AppUtils.storagePath + "Frames";
        File extPhotoFolder = new File(extStorage);

        if (extPhotoFolder.exists()) {

            String[] extFilelist = extPhotoFolder.list();

            if (extFilelist != null) {

                for (int i = 0; i < extFilelist.length; i++) {

                    if (extFilelist[i].endsWith(".png")) {

                        photoList.add(extStorage + "/" + extFilelist[i]);
                    }
                }
            }
        }

        if (photoList != null) {

            adapter.setItems(photoList);
        }
    }

    /**
     * Rebuilds the paint list with a new adapter given the current paint name, then scrolls it to
     * magicPaintIndex. The scroll request is made before the manager is attached, and the manager
     * applies the pending position at its first layout.
     */
    private void showMagicPaintList() {

        findViewById(R.id.bottom_grid_magicPaint).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_sizeControls).setVisibility(View.GONE);

        RecyclerView recycler = findViewById(R.id.bottom_grid_magicPaint);
        final MagicPaintAdapter adapter = new MagicPaintAdapter(SENAPhotoEditorActivity.this, magicPaintName, "Magic Paint");

        recycler.setAdapter(adapter);
        adapter.setItems(magicPaintList);

        LinearLayoutManager manager = new LinearLayoutManager(SENAPhotoEditorActivity.this, LinearLayoutManager.HORIZONTAL, false);
        // keeps the selected paint centred in the list
        manager.scrollToPositionWithOffset(magicPaintIndex, ScreenSizes.getDimensions(SENAPhotoEditorActivity.this).get(0) / 2 - AppUtils.dpToPx(21));
        recycler.setLayoutManager(manager);
    }

    /**
     * Binds the magic paint panel: the sign button returns to the paint list, the stroke button
     * shows size and opacity sliders, plus undo, redo and clear. It runs on every entry into magic
     * paint, replacing earlier listeners.
     */
    private void setupMagicPaintListeners() {

        findViewById(R.id.signButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                findViewById(R.id.bottom_grid_magicPaint).setVisibility(View.VISIBLE);
                findViewById(R.id.bottom_sizeControls).setVisibility(View.GONE);

                // If magicPaintName is not in the list, the list stays visible but is neither
                // rebuilt nor scrolled.
                for (int i = 0; i < magicPaintList.size(); i++) {
                    if (((String) magicPaintList.get(i)).equals(magicPaintName)) {

                        magicPaintIndex	= i;
                        showMagicPaintList();
                        break;
                    }
                }
            }
        });

        findViewById(R.id.strokeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                findViewById(R.id.bottom_grid_magicPaint).setVisibility(View.GONE);
                findViewById(R.id.bottom_sizeControls).setVisibility(View.VISIBLE);

                ((SeekBar)findViewById(R.id.brushSizeSeek)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        stickerView.setBrushSize(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                ((SeekBar)findViewById(R.id.brushOpacitySeek)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        stickerView.setBrushOpacity(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }
        });

        findViewById(R.id.redo_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                stickerView.redo();
            }
        });

        findViewById(R.id.undo_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                stickerView.undo();
            }
        });

        findViewById(R.id.clearButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                confirmErase("Magic Paint");
            }
        });
    }

    /**
     * Sets up brush drawing from the static brushIndex, so a brush chosen earlier is kept. The
     * brush, its colour and a white drawing background go to stickerView, and both bars get value
     * popups. Size applies when the thumb is released, opacity on every move the user makes.
     */
    public void initBrushAndSeekBars() {

        brushPreview = findViewById(R.id.brushPreview);

        // brushIndex indexes both this array and AppConstants.resourceIds, so the two must have
        // the same order and cover the same indexes.
        BrushItem item = (BrushProvider.getBrushes(getApplicationContext()))[brushIndex];
        brushPreview.setImageResource(AppConstants.resourceIds[brushIndex]);

        stickerView.setDrawingCacheEnabled(true);
        stickerView.setBrush(item);

        setDrawColor(item.color);
        stickerView.setDrawingBgColor(Color.WHITE);

        sizeSeekBar = findViewById(R.id.sizeSeekBar);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A progress of 35 becomes a scale of 0.35.
                setDrawingScale(seekBar.getProgress() / 100f);
            }
        });

        opacitySeekBar = findViewById(R.id.opacitySeekBar);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user moves apply, so the setProgress call inside setDrawingOpacity does
                // not feed back into itself.
                if (fromUser)
                    setDrawingOpacity(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The size popup shows values converted through BrushSizePopup.convertValue.
        sizeSeekBar.setValuePopupWindow(new BrushSizePopup(this));
        opacitySeekBar.setValuePopupWindow(new OpacityPopup(this));
        // Syncs the bar with stickerView's current scale, for example 0.35 sets progress 35;
        // opacity starts at half.
        setDrawingScale(stickerView.getDrawingScaledSize());
        setDrawingOpacity(0.5f);

        // An empty listener; onCreate attaches the colour dialog listener right after this method
        // returns, replacing it.
        findViewById(R.id.bt_color).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // Opens brush selection with the current index; the reply returns as request 3 and goes to
        // selectBrush.
        findViewById(R.id.brushPreview).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SENAPhotoEditorActivity.this, SENABrushSelectActivity.class);
                intent.putExtra("brushId", brushIndex);
                intent.putExtra("brushType", 0);
                startActivityForResult(intent, 3);
            }
        });
    }

    /**
     * Switches to the shared slider panel for the current sub-mode. Slider positions are restored
     * from that layer's fields. loadedBitmap is reloaded from the layer's stored path, from the
     * file system for storage paths and from assets otherwise, as the unblurred source for blur
     * and for blur 0. All listeners are then rebound and pick the layer from currentMode.
     */
    private void showEditControls() {

        findViewById(R.id.optionLayout).setVisibility(View.GONE);
        findViewById(R.id.editButton).setVisibility(View.GONE);
        findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);

        if (currentMode.equals("watercolor")) {

            findViewById(R.id.bottom_tab).setVisibility(View.GONE);
            findViewById(R.id.bottom_grid).setVisibility(View.GONE);
            findViewById(R.id.bottom_sliderControls).setVisibility(View.VISIBLE);

            ((IndicatorSeekBar) findViewById(R.id.redSeek)).setProgress(wcRed);
            ((IndicatorSeekBar) findViewById(R.id.greenSeek)).setProgress(wcGreen);
            ((IndicatorSeekBar) findViewById(R.id.blueSeek)).setProgress(wcBlue);
            ((IndicatorSeekBar) findViewById(R.id.opacitySeek)).setProgress(wcOpacity);
            ((IndicatorSeekBar) findViewById(R.id.scaleXSeek)).setProgress(wcScaleX);
            ((IndicatorSeekBar) findViewById(R.id.scaleYSeek)).setProgress(wcScaleY);
            ((IndicatorSeekBar) findViewById(R.id.rotationSeek)).setProgress(wcRotation);
            ((IndicatorSeekBar) findViewById(R.id.blurSeek)).setProgress(wcBlur);

            // If opening the asset fails, the exception is logged and loadedBitmap keeps its
            // earlier bitmap.
            try {

                if (watercolorPath.contains(AppUtils.storagePath)) {

                    loadedBitmap = BitmapFactory.decodeFile(watercolorPath);

                } else {

                    loadedBitmap = BitmapFactory.decodeStream(getAssets().open(watercolorPath));
                }

            } catch (IOException e) {

                e.printStackTrace();
            }

        } else if (currentMode.equals("bgcolor")) {

            findViewById(R.id.bottom_tab).setVisibility(View.GONE);
            findViewById(R.id.bottom_grid).setVisibility(View.GONE);
            findViewById(R.id.bottom_sliderControls).setVisibility(View.VISIBLE);

            ((IndicatorSeekBar) findViewById(R.id.redSeek)).setProgress(bgRed);
            ((IndicatorSeekBar) findViewById(R.id.greenSeek)).setProgress(bgGreen);
            ((IndicatorSeekBar) findViewById(R.id.blueSeek)).setProgress(bgBlue);
            ((IndicatorSeekBar) findViewById(R.id.opacitySeek)).setProgress(bgOpacity);
            ((IndicatorSeekBar) findViewById(R.id.scaleXSeek)).setProgress(bgScaleX);
            ((IndicatorSeekBar) findViewById(R.id.scaleYSeek)).setProgress(bgScaleY);
            ((IndicatorSeekBar) findViewById(R.id.rotationSeek)).setProgress(bgRotation);
            ((IndicatorSeekBar) findViewById(R.id.blurSeek)).setProgress(bgBlur);


            try {

                if (backgroundPath.contains(AppUtils.storagePath)) {

                    loadedBitmap = BitmapFactory.decodeFile(backgroundPath);

                } else {

                    loadedBitmap = BitmapFactory.decodeStream(getAssets().open(backgroundPath));
                }

            } catch (IOException e) {

                e.printStackTrace();
            }

        } else if (currentMode.equals("shapes")) {

            findViewById(R.id.bottom_tab).setVisibility(View.GONE);
            findViewById(R.id.bottom_grid).setVisibility(View.GONE);
            findViewById(R.id.bottom_sliderControls).setVisibility(View.VISIBLE);

            ((IndicatorSeekBar) findViewById(R.id.redSeek)).setProgress(shRed);
            ((IndicatorSeekBar) findViewById(R.id.greenSeek)).setProgress(shGreen);
            ((IndicatorSeekBar) findViewById(R.id.blueSeek)).setProgress(shBlue);
            ((IndicatorSeekBar) findViewById(R.id.opacitySeek)).setProgress(shOpacity);
            ((IndicatorSeekBar) findViewById(R.id.scaleXSeek)).setProgress(shScaleX);
            ((IndicatorSeekBar) findViewById(R.id.scaleYSeek)).setProgress(shScaleY);
            ((IndicatorSeekBar) findViewById(R.id.rotationSeek)).setProgress(shRotation);
            ((IndicatorSeekBar) findViewById(R.id.blurSeek)).setProgress(shBlur);

            try {

                if (shapePath.contains(AppUtils.storagePath)) {

                    loadedBitmap = BitmapFactory.decodeFile(shapePath);

                } else {

                    loadedBitmap = BitmapFactory.decodeStream(getAssets().open(shapePath));
                }

            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        ((IndicatorSeekBar)findViewById(R.id.scaleXSeek)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int progress) {
            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {

                // Ignores changes not made by touch, such as the setProgress calls above, which
                // still reach listeners attached by an earlier call; without this, restoring the
                // positions would write into the layer again.
                if (!fromUserTouch)
                    return;

                if (currentMode.equals("watercolor")) {

                    wcScaleX = progress;
                    // Progress 0 keeps scale 1 and 50 gives 1.5; the 3D overlay gets the same
                    // scale so it stays aligned.
                    watercolorImage.setScaleX((float)progress / 100 + 1);
                    threeDOverlay.setScaleX((float)progress / 100 + 1);

                } else if (currentMode.equals("bgcolor")) {

                    bgScaleX = progress;
                    backgroundImage.setScaleX((float)progress / 100 + 1);

                } else if (currentMode.equals("shapes")) {

                    shScaleX = progress;
                    shapeImage.setScaleX((float)progress / 100 + 1);
                    shapeOverlay.setScaleX((float)progress / 100 + 1);
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {
            }
        });

        ((IndicatorSeekBar)findViewById(R.id.scaleYSeek)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int progress) {
            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {

                if (!fromUserTouch)
                    return;

                if (currentMode.equals("watercolor")) {

                    wcScaleY = progress;
                    watercolorImage.setScaleY((float)progress / 100 + 1);
                    threeDOverlay.setScaleY((float)progress / 100 + 1);

                } else if (currentMode.equals("bgcolor")) {

                    bgScaleY = progress;
                    backgroundImage.setScaleY((float)progress / 100 + 1);

                } else if (currentMode.equals("shapes")) {

                    shScaleY = progress;
                    shapeImage.setScaleY((float)progress / 100 + 1);
                    shapeOverlay.setScaleY((float)progress / 100 + 1);
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {
            }
        });

        ((IndicatorSeekBar)findViewById(R.id.rotationSeek)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int progress) {
            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {

                if (!fromUserTouch)
                    return;

                if (currentMode.equals("watercolor")) {

                    // The float value is used directly as degrees; the stored int drops the
                    // fraction.
                    wcRotation = (int)progressFloat;
                    watercolorImage.setRotation(progressFloat);
                    threeDOverlay.setRotation(progressFloat);

                } else if (currentMode.equals("bgcolor")) {

                    bgRotation = (int)progressFloat;
                    backgroundImage.setRotation(progressFloat);

                } else if (currentMode.equals("shapes")) {

                    shRotation = (int)progressFloat;
                    shapeImage.setRotation(progressFloat);
                    shapeOverlay.setRotation(progressFloat);
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {
            }
        });

        ((IndicatorSeekBar)findViewById(R.id.blurSeek)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int progress) {
            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {

                if (!fromUserTouch)
                    return;

                if (currentMode.equals("watercolor")) {

                    wcBlur = progress;

                    // Blur 0 puts back the unblurred bitmaps, since the formula would still give
                    // radius 10.
                    if (progress == 0) {

                        watercolorImage.setImageBitmap(loadedBitmap);
                        threeDOverlay.setImageBitmap(overlayBitmap);

                    } else {

                        // blur is only re-applied on every fourth step
                        if (progressFloat % 4 != 0)
                            return;

                        // The radius grows from 10: progress 40 gives 40*15/100 + 10 = 16, and 100
                        // gives 25. The blur always starts from loadedBitmap, not from what the
                        // view shows.
                        BlurHelper.with(SENAPhotoEditorActivity.this)
                                .radius((progress * 15 / 100) + 10).source(loadedBitmap).into(watercolorImage);

                        // The overlay is only blurred while a 3D watercolor is shown.
                        if (threeDOverlay.getVisibility() == View.VISIBLE) {

                            BlurHelper.with(SENAPhotoEditorActivity.this)
                                    .radius((progress * 15 / 100) + 10).source(overlayBitmap).into(threeDOverlay);
                        } else {
                            return;
                        }
                    }

                } else if (currentMode.equals("bgcolor")) {

                    bgBlur = progress;

                    if (progress == 0){

                        backgroundImage.setImageBitmap(loadedBitmap);

                    } else {

                        // Progress 8 blurs; 9 to 11 leave the image as it is until 12.
                        if ((progressFloat % 4) != 0)
                            return;

                        BlurHelper.with(SENAPhotoEditorActivity.this)
                                .radius((progress * 15 / 100) + 10).source(loadedBitmap).into(backgroundImage);
                    }

                } else if (currentMode.equals("shapes")) {

                    shBlur = progress;

                    if (progress == 0) {

                        // Both shape views show the same bitmap, so they are restored and blurred
                        // together.
                        shapeImage.setImageBitmap(loadedBitmap);
                        shapeOverlay.setImageBitmap(loadedBitmap);

                    } else {

                        if (progressFloat % 4 != 0)
                            return;

                        BlurHelper.with(SENAPhotoEditorActivity.this)
                                .radius((progress * 15 / 100) + 10).source(loadedBitmap).into(shapeImage);
                        BlurHelper.with(SENAPhotoEditorActivity.this)
                                .radius((progress * 15 / 100) + 10).source(loadedBitmap).into(shapeOverlay);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {
            }
        });

        ((IndicatorSeekBar)findViewById(R.id.redSeek)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int progress) {
            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {

                if (!fromUserTouch)
                    return;

                if (currentMode.equals("watercolor")) {

                    wcRed = progress;
                    // Each channel rebuilds the filter from all three stored values, for example
                    // green 128 roughly halves the green channel.
                    watercolorImage.setColorFilter(new LightingColorFilter(Color.rgb(wcRed, wcGreen, wcBlue), 0));
                    threeDOverlay.setColorFilter(new LightingColorFilter(Color.rgb(wcRed, wcGreen, wcBlue), 0));

                } else if (currentMode.equals("bgcolor")) {

                    bgRed = progress;
                    backgroundImage.setColorFilter(new LightingColorFilter(Color.rgb(bgRed, bgGreen, bgBlue), 0));

                } else if (currentMode.equals("shapes")) {

                    shRed = progress;
                    // Shapes tint only shapeOverlay; shapeImage keeps the tint from the stroke
                    // sliders.
                    shapeOverlay.setColorFilter(new LightingColorFilter(Color.rgb(shRed, shGreen, shBlue), 0));
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {
            }
        });

        ((IndicatorSeekBar)findViewById(R.id.greenSeek)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int progress) {
            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {

                if (!fromUserTouch)
                    return;

                if (currentMode.equals("watercolor")) {

                    wcGreen = progress;
                    watercolorImage.setColorFilter(new LightingColorFilter(Color.rgb(wcRed, wcGreen, wcBlue), 0));
                    threeDOverlay.setColorFilter(new LightingColorFilter(Color.rgb(wcRed, wcGreen, wcBlue), 0));

                } else if (currentMode.equals("bgcolor")) {

                    bgGreen = progress;
                    backgroundImage.setColorFilter(new LightingColorFilter(Color.rgb(bgRed, bgGreen, bgBlue), 0));

                } else if (currentMode.equals("shapes")) {

                    shGreen = progress;
                    shapeOverlay.setColorFilter(new LightingColorFilter(Color.rgb(shRed, shGreen, shBlue), 0));
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {
            }
        });

        ((IndicatorSeekBar)findViewById(R.id.blueSeek)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int progress) {
            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {

                if (!fromUserTouch)
                    return;

                if (currentMode.equals("watercolor")) {

                    wcBlue = progress;
                    watercolorImage.setColorFilter(new LightingColorFilter(Color.rgb(wcRed, wcGreen, wcBlue), 0));
                    threeDOverlay.setColorFilter(new LightingColorFilter(Color.rgb(wcRed, wcGreen, wcBlue), 0));

                } else if (currentMode.equals("bgcolor")) {

                    bgBlue = progress;
                    backgroundImage.setColorFilter(new LightingColorFilter(Color.rgb(bgRed, bgGreen, bgBlue), 0));

                } else if (currentMode.equals("shapes")) {

                    shBlue = progress;
                    shapeOverlay.setColorFilter(new LightingColorFilter(Color.rgb(shRed, shGreen, shBlue), 0));
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {
            }
        });

        ((IndicatorSeekBar)findViewById(R.id.opacitySeek)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int progress) {
            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {

                if (!fromUserTouch)
                    return;

                if (currentMode.equals("watercolor")) {

                    wcOpacity = progress;
                    // Progress 0 gives alpha 55 and 100 gives 255.
                    watercolorImage.setAlpha(wcOpacity * 2 + 55);
                    threeDOverlay.setAlpha(wcOpacity * 2 + 55);

                } else if (currentMode.equals("bgcolor")) {

                    bgOpacity = progress;
                    backgroundImage.setAlpha(bgOpacity * 2 + 55);

                } else if (currentMode.equals("shapes")) {

                    shOpacity = progress;
                    shapeImage.setAlpha(shOpacity * 2 + 55);
                    shapeOverlay.setAlpha(shOpacity * 2 + 55);
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {
            }
        });

    }

    /**
     * Applies a grid choice to the layer named in its path, tested in the order WaterColor,
     * Backgrounds, Shapes, Frames, so the first folder name found wins. Position 0 clears the
     * layer. Otherwise the bitmap is decoded from the file system when the path contains
     * AppUtils.storagePath and from assets otherwise, transforms and slider fields are reset, and
     * the path is kept for showEditControls.
     */
    public void applyAsset(int index, String assetPath) {

        if (assetPath.contains("WaterColor")) {

            // Only paths containing "ThreeD" show the overlay view.
            if (assetPath.contains("ThreeD")) {

                threeDOverlay.setVisibility(View.VISIBLE);

            } else {

                threeDOverlay.setVisibility(View.GONE);
            }

            if (index == 0) {

                watercolorImage.setImageBitmap(null);
                threeDOverlay.setImageBitmap(null);

            } else {

                try {

                    watercolorPath = assetPath;
                    findViewById(R.id.editButton).setVisibility(View.VISIBLE);
                    // Companion name built from the base name, for example
                    // "WaterColor/ThreeD/a.png" becomes "WaterColor/ThreeD/a_overlay.png"; it is
                    // only read for ThreeD paths.
                    String watercolorOverlayPath = assetPath.substring(0, assetPath.lastIndexOf(".")) + "_overlay.png";
                    Bitmap watercolorBitmap = null;
                    Bitmap watercolorOverlayBitmap = null;
                    if (assetPath.contains(AppUtils.storagePath)) {

                        watercolorBitmap = BitmapFactory.decodeFile(assetPath);

                        if (assetPath.contains("ThreeD")) {

                            watercolorOverlayBitmap = BitmapFactory.decodeFile(watercolorOverlayPath);
                        }

                    } else {

                        watercolorBitmap = BitmapFactory.decodeStream(getAssets().open(assetPath));

                        if (assetPath.contains("ThreeD")) {

                            watercolorOverlayBitmap = BitmapFactory.decodeStream(getAssets().open(watercolorOverlayPath));
                        }
                    }

                    watercolorImage.setAlpha(255);
                    threeDOverlay.setAlpha(255);

                    watercolorImage.setScaleX(1);
                    threeDOverlay.setScaleX(1);
                    watercolorImage.setScaleY(1);
                    threeDOverlay.setScaleY(1);
                    watercolorImage.setRotation(0);
                    threeDOverlay.setRotation(0);

                    // Neutral values that match the reset views: multipliers 255, opacity 100, no
                    // scale offset, rotation or blur, so sliders opened later start from them.
                    wcRed = 255;
                    wcBlue = 255;
                    wcGreen = 255;
                    wcOpacity = 100;
                    wcScaleX = 0;
                    wcScaleY = 0;
                    wcRotation = 0;
                    wcBlur = 0;

                    watercolorImage.setColorFilter(new LightingColorFilter(Color.rgb(wcRed, wcGreen, wcBlue), 0));
                    threeDOverlay.setColorFilter(new LightingColorFilter(Color.rgb(wcRed, wcGreen, wcBlue), 0));

                    // overlayBitmap is only replaced when a companion has loaded, keeping the blur
                    // source in step with the overlay view.
                    if (assetPath.contains("ThreeD") && watercolorOverlayBitmap != null) {

                        watercolorImage.setImageBitmap(watercolorBitmap);
                        overlayBitmap = watercolorOverlayBitmap;
                        threeDOverlay.setImageBitmap(watercolorOverlayBitmap);

                    } else {

                        watercolorImage.setImageBitmap(watercolorBitmap);
                    }

                } catch (IOException e) {

                    e.printStackTrace();
                }
            }

        } else if (assetPath.contains("Backgrounds")) {

            if (index == 0) {

                // Clearing both the background drawable and the image removes a gradient, a solid
                // colour or a picture.
                backgroundImage.setBackground(null);
                backgroundImage.setImageBitmap(null);

            } else {

                try {

                    backgroundPath = assetPath;
                    findViewById(R.id.editButton).setVisibility(View.VISIBLE);

                    Bitmap backgroundBitmap;
                    if (assetPath.contains(AppUtils.storagePath)) {

                        backgroundBitmap = BitmapFactory.decodeFile(assetPath);

                    } else {

                        backgroundBitmap = BitmapFactory.decodeStream(getAssets().open(assetPath));
                    }

                    backgroundImage.setAlpha(255);
                    backgroundImage.setScaleX(1);
                    backgroundImage.setScaleY(1);
                    backgroundImage.setRotation(0);
                    bgRed = 255;
                    bgGreen = 255;
                    bgBlue = 255;
                    bgOpacity = 100;
                    bgScaleX = 0;
                    bgScaleY = 0;
                    bgRotation = 0;
                    bgBlur = 0;
                    backgroundImage.setColorFilter(new LightingColorFilter(Color.rgb(bgRed, bgGreen, bgBlue), 0));

                    // Drops any gradient or solid colour left by the other tabs, so the new image
                    // is shown alone.
                    backgroundImage.setBackground(null);
                    backgroundImage.setImageBitmap(backgroundBitmap);

                } catch (IOException e) {

                    e.printStackTrace();
                }
            }

        } else if (assetPath.contains("Shapes")) {

            if (index == 0) {

                shapeOverlay.setImageBitmap(null);
                shapeImage.setImageBitmap(null);

            } else {

                try {

                    shapePath = assetPath;
                    findViewById(R.id.editButton).setVisibility(View.VISIBLE);

                    Bitmap shapesBitmap;
                    if (assetPath.contains(AppUtils.storagePath)) {

                        shapesBitmap = BitmapFactory.decodeFile(assetPath);

                    } else {

                        shapesBitmap = BitmapFactory.decodeStream(getAssets().open(assetPath));
                    }

                    strokeRed = 0;
                    strokeGreen = 0;
                    strokeBlue = 0;

                    // Largest stroke inset from the shorter canvas side: a 1080×1920 canvas gives
                    // 1080*20/100 − 20 = 196, a 1080 square gives 216 + 40 = 256. The starting
                    // padding is 20% of it, 39 px for 196 (39.2 truncated).
                    if (height < width) {

                        strokeInset = (height * 20 / 100) - 20;

                    } else if (height > width) {

                        strokeInset = (width * 20 / 100) - 20;

                    } else {

                        strokeInset = (width * 20 / 100) + 40;
                    }

                    strokePadding = 20;
                    int padding = strokeInset * 20 / 100;

                    shapeImage.setColorFilter(new LightingColorFilter(Color.rgb(strokeRed, shGreen, shBlue), 0));
                    shapeImage.setAlpha(strokeAlpha * 2 + 55);
                    shapeImage.setScaleX(1);
                    shapeImage.setScaleY(1);
                    shapeImage.setRotation(0);
                    // The stroke starts black: all multipliers are 0, so shapeImage keeps only the
                    // bitmap's alpha shape.
                    shapeImage.setColorFilter(new LightingColorFilter(Color.rgb(strokeRed, strokeGreen, strokeBlue), 0));
                    shapeImage.setImageBitmap(shapesBitmap);

                    shRed = 255;
                    shGreen = 255;
                    shBlue = 255;
                    shOpacity = 100;
                    shScaleX = 0;
                    shScaleY = 0;
                    shRotation = 0;
                    shBlur = 0;
                    shapeOverlay.setColorFilter(new LightingColorFilter(Color.rgb(shRed, shGreen, shBlue), 0));
                    // With shOverlayOpacity at 100 the overlay starts at alpha 255.
                    shapeOverlay.setAlpha(shOverlayOpacity * 2 + 55);
                    shapeOverlay.setScaleX(1);
                    shapeOverlay.setScaleY(1);
                    shapeOverlay.setRotation(0);
                    shapeOverlay.setImageBitmap(shapesBitmap);
                    // Both views show the same bitmap, and the inset draws the overlay's copy
                    // smaller than shapeImage's.
                    shapeOverlay.setPadding(padding, padding, padding, padding);

                } catch (IOException e) {

                    e.printStackTrace();
                }
            }

        } else if (assetPath.contains("Frames")) {

            if (index == 0) {

                frameImage.setImageBitmap(null);

            } else {

                try {

                    // Frames keep no path or slider state; a new choice just replaces the image.
                    Bitmap frameBitmap;
                    if (assetPath.contains(AppUtils.storagePath)) {

                        frameBitmap = BitmapFactory.decodeFile(assetPath);

                    } else {

                        frameBitmap = BitmapFactory.decodeStream(getAssets().open(assetPath));
                    }

                    frameImage.setImageBitmap(frameBitmap);

                } catch (IOException e) {

                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Asks before leaving; Yes counts an ad turn and closes the editor, No only closes the dialog.
     */
    void confirmExit() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);

        alertDialogBuilder.setMessage(R.string.msg_redirect_home).setTitle("Exit Work");

        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
                countAdShow();
                finish();
            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
            }
        });

        alertDialogBuilder.create().show();
    }

    /**
     * Captures the canvas and opens the vignette screen. Sticker borders and text edit state are
     * cleared first, so the selection handles are not in the captured image. The drawing cache is
     * copied into a bitmap of the same size, kept in the static AppConstants.placeholderImage.
     */
    public void saveAndNext() {

        clearBorders();
        if (snapAdded) {

            doneButton.setVisibility(View.INVISIBLE);
        }

        deselectEdit(textEditView);

        canvas.setDrawingCacheEnabled(true);
        canvas.buildDrawingCache();
        AppConstants.placeholderImage = Bitmap.createScaledBitmap(canvas.getDrawingCache(), canvas.getWidth(), canvas.getHeight(), false);
        if (AppConstants.placeholderImage.equals(null)) {

            Toast.makeText(this, "image is empty", Toast.LENGTH_SHORT).show();
            return;
        }

        // Canvas width and height are stored in AppUtils.canvasWidth and AppUtils.canvasHeight before
        // the next activity starts.
        AppUtils.canvasWidth = canvas.getWidth();
        AppUtils.canvasHeight = canvas.getHeight();
        startActivity(new Intent(this, SENAVignetteActivity.class));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

        // After the next screen is started, the watermark view is restyled from the stored
        // preferences, or hidden when the flag is off.
        if (watermarkPrefs.getInt("watermark",0) == 1) {

            applyWatermarkPosition(watermarkPrefs.getInt("watermarkpos", 3));
            watermarkText.setVisibility(View.VISIBLE);
            watermarkText.setText(watermarkPrefs.getString("wmstring", "Water Mark"));
            watermarkText.setTextColor(watermarkPrefs.getInt("wmstringcolor", Color.BLACK));
            watermarkText.setTypeface(SENAWatermarkActivity.loadFont(this, watermarkPrefs.getString("wmstringfont", "Fonts/All/all1.otf")));

            if (watermarkPrefs.getInt("shadow",0) == 1) {

                watermarkText.setShadowLayer(1.5f, watermarkPrefs.getInt("dx", 5), watermarkPrefs.getInt("dy", 5), watermarkPrefs.getInt("shadowcolor", Color.BLACK));
            }

        } else {

            watermarkText.setVisibility(View.GONE);
        }
        // Each save counts toward the interstitial ad interval.
        countAdShow();
    }

    /**
     * Sets the background to a gradient built from a space-separated colour string, for example
     * "#FF0000 #0000FF" gives two colours. PaintDrawable calls the factory with its own size, so
     * the shader is built for the view's current size. Linear runs across the full width or
     * height; radial is centred with a radius equal to the width, for example centre 540,540 and
     * radius 1080 on a 1080 square. MIRROR tiling reflects colours past the ends.
     */
    public void applyGradient(String type, String direction, String assetPath, int index) {

        gradientIndex = index;
        // Color.parseColor throws on a colour string it cannot read, and the gradient constructors
        // need at least two colours.
        final String[] colorsStr = assetPath.split(" ");

        if (colorsStr.length > 0) {

            ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {

                    int[] colors = new int[colorsStr.length];
                    for (int i = 0; i < colorsStr.length; i++) {

                        colors[i] = Color.parseColor(colorsStr[i]);
                    }

                    Shader.TileMode tile = Shader.TileMode.MIRROR;
                    float x0, y0, x1, y1;

                    if (type == "Linear") {

                        if (direction == "Horizontal") {

                            x0 = 0;
                            y0 = 0;
                            x1 = backgroundImage.getWidth();
                            y1 = 0;
                            return new LinearGradient(x0, y0, x1, y1, colors, null, tile);

                        } else if (direction == "Vertical") {

                            x0 = 0;
                            y0 = 0;
                            x1 = 0;
                            y1 = backgroundImage.getHeight();
                            return new LinearGradient(x0, y0, x1, y1, colors, null, tile);
                        }

                    } else if (type == "Radial") {

                        x0 = (backgroundImage.getWidth() / 2);
                        y0 = (backgroundImage.getHeight() / 2);
                        x1 = (backgroundImage.getWidth());
                        return new RadialGradient(x0, y0, x1, colors, null, tile);
                    }
                    return null;
                }
            };
            PaintDrawable gradientDrawable = new PaintDrawable();
            gradientDrawable.setShape(new RectShape());
            gradientDrawable.setShaderFactory(shaderFactory);
            backgroundImage.setBackground(gradientDrawable);
            // The image is cleared so the gradient drawn as background is visible.
            backgroundImage.setImageBitmap(null);
        }
    }

    /**
     * Offers to remove or edit the watermark. Remove writes the same defaults as onCreate and
     * hides the view; edit opens the watermark screen as request 14.
     */
    public void showWatermarkDialog() {

        final CharSequence[] items = { "Remove Watermark", "Edit Watermatk" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose your option !");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (item == 0) {

                    prefsEditor.putInt("watermark", 0);
                    prefsEditor.putInt("shadow", 0);
                    prefsEditor.putInt("shadowcolor", Color.BLACK);
                    prefsEditor.putInt("dx", 5);
                    prefsEditor.putInt("dy", 5);
                    prefsEditor.putInt("wmstringcolor", Color.BLACK);
                    prefsEditor.putString("wmstringfont", "Fonts/All/all1.otf");
                    prefsEditor.putString("wmstring", "Water Mark");
                    prefsEditor.putInt("watermarkpos", 3);
                    prefsEditor.commit();
                    watermarkText.setVisibility(View.GONE);

                } else {

                    startActivityForResult(new Intent(SENAPhotoEditorActivity.this, SENAWatermarkActivity.class), 14);
                }
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Colour dialog for brush drawing: sliding only updates drawingColor, and confirm pushes it to
     * stickerView. The buttons close the dialog through the alertDialog field, which is set before
     * any click can happen.
     */
    public void showColorDialog() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_select_color, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        ColorPickerSeekBar seekBar = dialogView.findViewById(R.id.seekBar);
        seekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {

                drawingColor = color;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        dialogView.findViewById(R.id.toolExitConfirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                stickerView.setDrawingColor(drawingColor);
                alertDialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.toolExitCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Fills the horizontal main menu with icon names and their selected counterparts from two
     * resource arrays, and shows the menu in place of the tool icons.
     */
    private void showMainMenu() {

        findViewById(R.id.bottom_content).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_icons).setVisibility(View.GONE);

        RecyclerView recycler = findViewById(R.id.mainMenuList);
        recycler.setLayoutManager(new LinearLayoutManager(SENAPhotoEditorActivity.this, LinearLayoutManager.HORIZONTAL, false));

        IconAdapter adapter = new IconAdapter(SENAPhotoEditorActivity.this);
        recycler.setAdapter(adapter);

        ArrayList icons = new ArrayList();
        String[] iconsArr = getResources().getStringArray(R.array.main_menu_icons);
        ArrayList selectedIcons = new ArrayList();
        String[] selectedIconsArr = getResources().getStringArray(R.array.main_menu_icons_selected);
        if (iconsArr != null) {
            Collections.addAll(icons, iconsArr);
        }
        Collections.addAll(selectedIcons, selectedIconsArr);
        adapter.setIcons(icons, selectedIcons);
    }

    /**
     * Shows a full-width, 100 px tall focusable popup at the bottom with a text field, and forces
     * the keyboard open while the field has focus. AddTagClickListener gets the field, inflater
     * and popup and handles the add button.
     */
    private void showTextInputPopup() {

        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_add_text, null);
        ImageView addBtn = popupView.findViewById(R.id.button_add_text);
        final EditText textEdit = popupView.findViewById(R.id.editText_add_text);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, 100, true);

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(popupView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

        textEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);

                } else {
                    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                    inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED);
                }
            }
        });

        textEdit.requestFocus();
        addBtn.setOnClickListener(new AddTagClickListener(this, textEdit, inflater, popupWindow));

        if(!popupWindow.isShowing()){

            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromInputMethod(textEdit.getWindowToken(), 0);
        }
    }

    /**
     * Keeps one text view in edit mode: the previous selection is switched off before the new one
     * is switched on.
     */
    private void setActiveEdit(TextEditView textEditView) {

        if (selectedEditView != null) {

            selectedEditView.setInEdit(false);
        }
        selectedEditView = textEditView;
        selectedEditView.setInEdit(true);
    }

    /**
     * Turns edit mode off for the current selection and for the given view, which then becomes the
     * selection; a null argument leaves nothing selected.
     */
    private void deselectEdit(TextEditView textEditView) {

        if (selectedEditView != null) {

            selectedEditView.setInEdit(false);
        }
        selectedEditView = textEditView;
        if (textEditView != null) {

            textEditView.setInEdit(false);
        }
    }

    /**
     * Chooses the banner source from the "SettingNative" preference: "admob" and "adx" always use
     * their own loader, and "both" alternates by flipping "SettingNativeAds" after each load (true
     * loads through loadBanner and then stores false). Any other value, including the "blank"
     * default, hides the ad area.
     */
    private void loadBannerAd(RelativeLayout layout) {

        if (settingsPrefs.getString("SettingNative", "blank").equals("admob")) {

            adHelper.loadBanner(getApplicationContext(), layout, AdSize.BANNER, true);

        } else if (settingsPrefs.getString("SettingNative", "blank").equals("adx")) {

            adHelper.loadAdxBanner(getApplicationContext(), layout, AdSize.BANNER, true);

        } else if (settingsPrefs.getString("SettingNative", "blank").equals("both")) {

            if (settingsPrefs.getBoolean("SettingNativeAds", true)) {

                adHelper.loadBanner(getApplicationContext(), layout, AdSize.BANNER, true);
                settingsEditor.putBoolean("SettingNativeAds", false);

            } else {

                adHelper.loadAdxBanner(getApplicationContext(), layout, AdSize.BANNER, true);
                settingsEditor.putBoolean("SettingNativeAds", true);
            }
            settingsEditor.commit();
            settingsEditor.apply();

        } else {

            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Prepares the interstitial for the "SettingFull" source; "both" prepares both kinds so
     * showFullAd can use either, and other values prepare nothing.
     */
    private void prepareInterstitialAd() {

        if (settingsPrefs.getString("SettingFull", "blank").equals("admob")) {

            adHelper.prepareFullScreen(SENAPhotoEditorActivity.this, this);

        } else if (settingsPrefs.getString("SettingFull", "blank").equals("adx")) {

            adHelper.prepareAdxFullScreen(SENAPhotoEditorActivity.this, this);

        } else if (settingsPrefs.getString("SettingFull", "blank").equals("both")) {

            adHelper.prepareFullScreen(SENAPhotoEditorActivity.this, this);

            adHelper.prepareAdxFullScreen(SENAPhotoEditorActivity.this, this);

        }
    }

    // Returns the asset file names in the folder, empty when there are none or listing fails
    private ArrayList listAssets(String path) {

        ArrayList list = new ArrayList();
        try {
            String[] files = getAssets().list(path);
            if (files != null && files.length > 0) {
                Collections.addAll(list, files);
                return list;
            }
        } catch (IOException e) {
        }
        return list;
    }

    // Same as listAssets but leaves out the "_overlay" companion images
    private ArrayList listAssetsWithoutOverlay(String path) {

        ArrayList list = new ArrayList();
        try {
            String[] files = getAssets().list(path);
            if (files != null && files.length > 0) {
                for (String file : files) {
                    if (!file.contains("_overlay")) {
                        list.add(file);
                    }
                }
                return list;
            }
        } catch (IOException e) {
        }
        return list;
    }

    /**
     * Handles results from screens started here, by request code. Pack screens (21 to 24) only
     * rebuild their grids or tabs, 111 and 69 chain the device pick and the crop, 14 restyles the
     * watermark, 15 adds a sticker, and 3 changes the brush.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 14:

                // The flag is checked again, so an OK result that leaves the watermark off changes
                // only the mode.
                if (resultCode == RESULT_OK && watermarkPrefs.getInt("watermark",0) == 1) {

                    SharedPreferences watermarkPrefs = getSharedPreferences(AppConstants.prefName, MODE_PRIVATE);
                    applyWatermarkPosition(watermarkPrefs.getInt("watermarkpos", 3));
                    watermarkText.setVisibility(View.VISIBLE);
                    watermarkText.setText(watermarkPrefs.getString("wmstring", "Water Mark"));
                    watermarkText.setTextColor(watermarkPrefs.getInt("wmstringcolor", Color.BLACK));
                    watermarkText.setTypeface(SENAWatermarkActivity.loadFont(this, watermarkPrefs.getString("wmstringfont", "Fonts/All/all1.otf")));

                    if (watermarkPrefs.getInt("shadow",0) == 1) {

                        watermarkText.setShadowLayer(1.5f, watermarkPrefs.getInt("dx", 5), watermarkPrefs.getInt("dy", 5), watermarkPrefs.getInt("shadowcolor", Color.BLACK));
                    }
                }
                // The mode returns to "back" even when the watermark screen was cancelled.
                currentMode = "back";
                break;

            // Runs whatever the result code, so the tabs and grid are rebuilt from the current
            // listings.
            case 22:
                setupBackgroundTabs();
                break;

            case 23:
                setupWatercolorTabs();
                break;

            // Crops the chosen image at the canvas ratio into a fixed cache file, the same file
            // each time.
            case 111:
                if (resultCode == RESULT_OK) {
                    Uri imageUri = data.getData();

                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                    options.setActiveWidgetColor(Color.parseColor("#252525"));
                    options.setToolbarWidgetColor(ContextCompat.getColor(this, android.R.color.white));
                    UCrop.of(imageUri, Uri.fromFile(new File(getCacheDir(), "tempCropImage")))
                            .withAspectRatio(ratioW, ratioH)
                            .withOptions(options)
                            .start(SENAPhotoEditorActivity.this);
                }
                break;

            // The crop started in case 111 reports here; the view is first given null because the
            // output URI is the same every time and the ImageView would not reload an identical
            // URI.
            case 69:

                if (resultCode == RESULT_OK) {

                    final Uri resultUri = UCrop.getOutput(data);
                    backgroundImage.setImageURI(null);
                    backgroundImage.setImageURI(resultUri);
                }
                // The mode becomes "bgcolor" even when the crop was cancelled.
                currentMode = "bgcolor";
                break;

            case 21:
                showFrames();
                break;

            case 24:
                showShapes();
                break;

            // Reads the static placeholderImage when the sticker screen returns a sticker.
            case 15:
                Bitmap bitmap = AppConstants.placeholderImage;
                if (resultCode == RESULT_OK && bitmap != null) {

                    addBitmapSticker(bitmap);
                }
                currentMode = "back";
                break;

            // selectBrush ignores indexes outside the brush array.
            case 3:
                if (resultCode == RESULT_OK) {
                    selectBrush(data.getIntExtra("brushId", 0));
                }
                break;
        }
    }

    /**
     * Applies a brush by index: the brush, its preview image and its colour go to the views, and
     * brushIndex is stored last. An index outside the brush array does nothing.
     */
    void selectBrush(int index) {

        BrushItem[] items = BrushProvider.getBrushes(SENAPhotoEditorActivity.this);
        if (index < 0 || index >= items.length) {
            return;
        }
        if (stickerView != null) {

            stickerView.setBrush(items[index]);
            brushPreview.setImageResource(AppConstants.resourceIds[index]);
            setDrawColor(items[index].color);
            brushIndex = index;
        }
    }

    /**
     * Static helper that keeps stickerView's colour and drawingColor equal, so confirming the
     * colour dialog without sliding keeps the brush's own colour.
     */
    private static void setDrawColor(int color) {

        stickerView.setDrawingColor(color);
        drawingColor = color;
    }

    /**
     * Callback for a list choice. For "Magic Paint" it stores the name, finds its index, rebuilds
     * the list scrolled to it, and loads assets/MagicPaint/<name> as the stamp; a name not in the
     * list only updates magicPaintName. Other types are ignored.
     */
    public void onMagicPaintSelected(String type, String name) {

        switch (type) {
            case "Magic Paint":

                magicPaintName = name;
                for (int i = 0; i < magicPaintList.size(); i++) {
                    if (((String) magicPaintList.get(i)).equals(magicPaintName)) {

                        magicPaintIndex = i;
                        showMagicPaintList();

                        try {

                            stickerView.setStampBitmap(BitmapFactory.decodeStream(getAssets().open("MagicPaint/" + name)));
                        } catch (IOException e) {

                            e.printStackTrace();
                        }
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Asks before erasing; setupMagicPaintListeners passes "Magic Paint", which clears every
     * stroke through eraseAll, and No keeps the drawing.
     */
    private void confirmErase(final String type) {

        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Are you sure you want to erase this drawing?");
        alertDialogBuilder.setPositiveButton(getString(R.string.action_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (type != "Paint") {
                    if (type == "Magic Paint") {

                        stickerView.eraseAll();
                    }
                }
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.action_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Keeps bar and view in step: 0.5 sets progress 50 and alpha 0.5. The bar's listener skips
     * this change because it does not come from the user.
     */
    private void setDrawingOpacity(float value) {

        opacitySeekBar.setProgress((int) (100 * value));
        stickerView.setDrawingAlpha(value);
    }

    /**
     * 0.357 sets progress 35 after truncation, while the view gets the exact scale.
     */
    private void setDrawingScale(float scale) {

        sizeSeekBar.setProgress((int) (100 * scale));
        stickerView.setDrawingScaledSize(scale);
    }

    /**
     * Puts the watermark in a corner with 12 dp margins: 0 top-left, 1 top-right, 2 bottom-left, 3
     * bottom-right, which is the stored default. Any other value leaves the gravity unspecified.
     */
    void applyWatermarkPosition(int position) {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(AppUtils.dpToPx(12),AppUtils.dpToPx(12), AppUtils.dpToPx(12),AppUtils.dpToPx(12));

        switch (position) {

            case 0:
                params.gravity = Gravity.LEFT | Gravity.TOP;
                break;

            case 1:
                params.gravity = Gravity.RIGHT | Gravity.TOP;
                break;

            case 2:
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;

            case 3:
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;

            default:
                break;
        }
        watermarkText.setLayoutParams(params);
    }

    /**
     * Steps out one level per press, checked in order: collapse an expanded toolbar to 150 dp;
     * close the slider panel and bring back the options; confirm exit from the main menu; return
     * from a tool row or frames to the menu, restoring touch handling after drawing; otherwise
     * slide the toolbar away, after which resetPanel runs.
     */
    @Override
    public void onBackPressed() {

        if (findViewById(R.id.bottom_toolbar).getVisibility() == View.VISIBLE &&
                findViewById(R.id.bottom_toolbar).getHeight() > AppUtils.dpToPx(150)) {

            animateHeight(findViewById(R.id.bottom_toolbar).getHeight(), AppUtils.dpToPx(150));
            ((ImageView) findViewById(R.id.collapseButton)).setImageResource(R.drawable.ic_up_arrow);

        } else if (findViewById(R.id.bottom_sliderControls).getVisibility() == View.VISIBLE) {

            findViewById(R.id.optionLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.editButton).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_sliderControls).setVisibility(View.GONE);
            findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);

        } else if (currentMode.equals("back")) {

            confirmExit();

        } else if (currentMode.equals("bgicon")) {

            findViewById(R.id.bottom_content).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_icons).setVisibility(View.GONE);
            currentMode = "back";

        } else if (currentMode.equals("frameicon")) {

            findViewById(R.id.bottom_content).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_icons).setVisibility(View.GONE);
            findViewById(R.id.bottom_grid).setVisibility(View.GONE);
            findViewById(R.id.optionLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.editButton).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_tab).setVisibility(View.GONE);
            findViewById(R.id.bottom_tab_layout).setVisibility(View.VISIBLE);
            hideView(findViewById(R.id.bottom_toolbar));
            currentMode = "back";

        } else if (currentMode.equals("shapeicon")) {

            findViewById(R.id.bottom_content).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_icons).setVisibility(View.GONE);
            currentMode = "back";

        } else if (currentMode.equals("drawicon")) {

            touchLayer.setClickable(true);
            stickerView.brushDrawing = false;
            findViewById(R.id.bottom_content).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_icons).setVisibility(View.GONE);
            currentMode = "back";

        } else {

            hideView(findViewById(R.id.bottom_toolbar));
        }
    }

    /**
     * Shows an interstitial when the stored count is a multiple of ClickCount, then adds one: with
     * ClickCount 2, counts 0, 2 and 4 show an ad and 1 and 3 do not. A stored ClickCount of 0
     * makes the modulo throw ArithmeticException.
     */
    private void countAdShow() {

        if (settingsPrefs.getInt("TotalCount", 0) % settingsPrefs.getInt("ClickCount", 2) == 0) {

            prepareInterstitialAd();
            showFullAd();
        }
        settingsEditor.putInt("TotalCount", settingsPrefs.getInt("TotalCount", 0) + 1);
        settingsEditor.commit();
        settingsEditor.apply();
    }

    /**
     * Shows the prepared interstitial for the "SettingFull" source; for "both" it alternates the
     * two kinds through "SettingFullAds", as loadBannerAd does for banners.
     */
    private void showFullAd() {

        if (settingsPrefs.getString("SettingFull", "blank").equals("admob")) {

            adHelper.postAFullShow();

        } else if (settingsPrefs.getString("SettingFull", "blank").equals("adx")) {

            adHelper.postAdxFullShow();

        } else if (settingsPrefs.getString("SettingFull", "blank").equals("both")) {

            if (settingsPrefs.getBoolean("SettingFullAds", true)) {

                adHelper.postAFullShow();
                settingsEditor.putBoolean("SettingFullAds", false);

            } else {

                adHelper.postAdxFullShow();
                settingsEditor.putBoolean("SettingFullAds", true);
            }
            settingsEditor.commit();
            settingsEditor.apply();
        }
    }

    /**
     * Value popup for the size bar that shows the brush's scaled size, not the raw progress:
     * progress 50 is shown as the current brush's scale(0.5f).
     */
    private class BrushSizePopup extends SizePopupWindow {

        @Override
        public float convertValue(float value) {

            return stickerView.getBrush().scale(value / 100);
        }

        BrushSizePopup(Context context) {
            super(context);
        }
    }
}
