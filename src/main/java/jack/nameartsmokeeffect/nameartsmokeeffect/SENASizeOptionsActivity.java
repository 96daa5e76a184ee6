/*
 * Lets the user pick a canvas size for the photo editor, either from a list built from
 * AspectRatios' keys or through a custom dialog with width and height fields and step buttons. The
 * custom dialog seeds its values from the screen size and keeps both within 50 to 5000 through
 * validateDimension. It reduces the pair by their gcd to a ratio and hands all four values to
 * openEditor. openEditor starts SENAPhotoEditorActivity with the sizes as extras, counts the
 * selection for full-screen ads and finishes this activity. The SettingFull, SettingFullAds,
 * TotalCount and ClickCount preferences drive the ad behaviour.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigInteger;
import java.util.ArrayList;

import app.editor.adapter.SizeOptionsAdapter;

import app.ads.AdManager;
import app.ads.AspectRatios;
import app.ads.ScreenSizes;

@SuppressLint("NewApi")
public class SENASizeOptionsActivity extends AppCompatActivity implements View.OnTouchListener {

    /**
     * Untyped list of the AspectRatios map keys, in the map's iteration order, handed to
     * SizeOptionsAdapter.
     */
    private ArrayList presetList = new ArrayList();
    private SizeOptionsAdapter sizeAdapter;
    private View dialogView;
    /**
     * Current custom width and height. showSizeDialog replaces the defaults of 50 with values from
     * the screen size, and onTouch and the OK button update them.
     */
    private int width = 50;
    private int height = 50;
    private EditText widthInput;
    private EditText heightInput;
    private ImageView widthDecrease;
    private ImageView widthIncrease;
    private ImageView heightDecrease;
    private ImageView heightIncrease;
    private RecyclerView recyclerView;
    AdManager adManager;
    SharedPreferences prefs;
    /**
     * Shared editor for the ad settings and counters. Each write is both committed and applied.
     */
    SharedPreferences.Editor prefsEditor;

    private void setupRecycler() {
        presetList.addAll(AspectRatios.ratios.keySet());
        sizeAdapter = new SizeOptionsAdapter(this, presetList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = findViewById(R.id.size_list);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(sizeAdapter);
    }

    /**
     * Shows the full-screen ad for the configured setting. With "both", SettingFullAds alternates:
     * true, the default, shows the admob path and stores false, and the next call shows the adx
     * path and stores true. Any other value, including the "blank" default for a missing key,
     * shows nothing.
     */
    private void showAds() {
        if (prefs.getString("SettingFull", "blank").equals("admob")) {
            adManager.postAFullShow();
        } else if (prefs.getString("SettingFull", "blank").equals("adx")) {
            adManager.postAdxFullShow();
        } else if (prefs.getString("SettingFull", "blank").equals("both")) {
            if (prefs.getBoolean("SettingFullAds", true)) {
                adManager.postAFullShow();
                prefsEditor.putBoolean("SettingFullAds", false);
            } else {
                adManager.postAdxFullShow();
                prefsEditor.putBoolean("SettingFullAds", true);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    private void trackSizeSelection() {
        // Ads are loaded and shown when the count, read before it is incremented, is a multiple of
        // ClickCount. With the default ClickCount of 2, counts 0, 2 and 4 trigger, so the first,
        // third and fifth selections do. A stored ClickCount of 0 makes the modulo throw
        // ArithmeticException.
        if (prefs.getInt("TotalCount", 0) % prefs.getInt("ClickCount", 2) == 0) {
            loadAds();
            showAds();
        }
        prefsEditor.putInt("TotalCount",
                prefs.getInt("TotalCount", 0) + 1);
        prefsEditor.commit();
        prefsEditor.apply();
    }

    /**
     * Out-of-range values are clamped to 50 or 5000 with a toast. In range, the stored field is
     * returned rather than value, so the caller must set that field from the same text first, as
     * onTouch does. dimension is compared by identity, so callers must pass the literal "Width".
     */
    private int validateDimension(int value, String dimension) {
        int stored;
        if (value < 50) {
            Toast.makeText(this, "Minimum " + dimension + " 50", Toast.LENGTH_SHORT).show();
            return 50;
        } else if (value <= 5000) {
            if (dimension == "Width") {
                stored = this.width;
            } else {
                stored = this.height;
            }
            return stored;
        } else {
            Toast.makeText(this, "Maximum " + dimension + " 5000", Toast.LENGTH_SHORT).show();
            return 5000;
        }
    }


    /**
     * Example: 1080 and 960 give a gcd of 120, so the ratio is 9:8. If both values are 0 the gcd
     * is 0, so the caller clamps both to at least 50 first.
     */
    private static int gcd(int a, int b) {
        BigInteger first = BigInteger.valueOf(a);
        BigInteger second = BigInteger.valueOf(b);

        BigInteger gcd = first.gcd(second);

        return gcd.intValue();
    }

    /**
     * Does nothing when no view holds focus.
     */
    private void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    // prepare admob and adx full screen ads
    private void loadAds() {
        if (prefs.getString("SettingFull", "blank").equals("admob")) {
            adManager.prepareFullScreen(this, this);
        } else if (prefs.getString("SettingFull", "blank").equals("adx")) {
            adManager.prepareAdxFullScreen(this, this);
        } else if (prefs.getString("SettingFull", "blank").equals("both")) {
            adManager.prepareFullScreen(this, this);
            adManager.prepareAdxFullScreen(this, this);
        }
    }

    /**
     * Builds the custom-size dialog. All four step buttons share this activity as their touch
     * listener, so onTouch tells them apart by view id.
     */
    private void showSizeDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = layoutInflater.inflate(R.layout.custom_dialog_view, (ViewGroup) findViewById(R.id.custom_Size_calc));
        widthInput = dialogView.findViewById(R.id.widthInput);
        heightInput = dialogView.findViewById(R.id.heightInput);
        widthDecrease = dialogView.findViewById(R.id.widthDecrease);
        widthIncrease = dialogView.findViewById(R.id.widthIncrease);
        heightDecrease = dialogView.findViewById(R.id.heightDecrease);
        heightIncrease = dialogView.findViewById(R.id.heightIncrease);
        // Seeds the fields with the first screen dimension as width and half of the second as
        // height. For example, 1080 and 2340 give 1080 and 1170.
        width = ScreenSizes.getDimensions(this).get(0);
        height = ScreenSizes.getDimensions(this).get(1) / 2;
        widthInput.setText(String.valueOf(width));
        heightInput.setText(String.valueOf(height));
        widthDecrease.setOnTouchListener(this);
        widthIncrease.setOnTouchListener(this);
        heightDecrease.setOnTouchListener(this);
        heightIncrease.setOnTouchListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.custom_calc));
        builder.setView(dialogView);
        builder.setNegativeButton(R.string.local_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.local_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Typed values are clamped to 50–5000 as the plus/minus buttons do.
                if (widthInput.getText().toString().isEmpty()) {
                    Toast.makeText(SENASizeOptionsActivity.this, "Width Required", Toast.LENGTH_SHORT).show();
                } else if (heightInput.getText().toString().isEmpty()) {
                    Toast.makeText(SENASizeOptionsActivity.this, "Height Required", Toast.LENGTH_SHORT).show();
                } else {
                    // parseInt throws NumberFormatException for text that is not a valid int, and
                    // nothing here catches it.
                    width = Integer.parseInt(widthInput.getText().toString());
                    height = Integer.parseInt(heightInput.getText().toString());
                    width = validateDimension(width, "Width");
                    height = validateDimension(height, "Height");
                    // Both values are at least 50 here, so the gcd is positive. For example, 1080
                    // by 1170 gives a gcd of 90 and a ratio of 12:13.
                    int gcd = gcd(width, height);
                    openEditor(1, width, height, width / gcd, height / gcd);
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    /**
     * selectedPos is sent one lower as socialPos, so the custom dialog's 1 becomes 0. Ad tracking
     * runs after the editor is started and before this activity finishes.
     */
    public void openEditor(int selectedPos, int width, int height, int ratioW, int ratioH) {
        Intent intent = new Intent(this, SENAPhotoEditorActivity.class);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("ratioW", ratioW);
        intent.putExtra("ratioH", ratioH);
        intent.putExtra("socialPos", selectedPos - 1);
        startActivity(intent);
        trackSizeSelection();
        finish();

    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result or starting another screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_sizeoption);
        prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);

        prefsEditor = prefs.edit();
        adManager = new AdManager(getApplicationContext());
        // Touches outside this activity's window do not finish it.
        setFinishOnTouchOutside(false);
        setupRecycler();

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_custom_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSizeDialog();
            }
        });
    }

    /**
     * On down, both fields are read from their text and clamped, and the text is rewritten. On up
     * the touched button steps the value by one. All actions are consumed.
     */
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
            // An empty field keeps its last stored value.
            if (!widthInput.getText().toString().isEmpty()) {
                width = Integer.parseInt(widthInput.getText().toString());
            }
            if (!heightInput.getText().toString().isEmpty()) {
                height = Integer.parseInt(heightInput.getText().toString());
            }
            if (!widthInput.getText().toString().isEmpty()) {
                width = validateDimension(Integer.parseInt(widthInput.getText().toString()), "Width");
                widthInput.setText(String.valueOf(width));
            }
            // An empty height ends the down handling early, after width has already been clamped
            // and rewritten.
            if (heightInput.getText().toString().isEmpty()) {
                return true;
            }
            height = validateDimension(Integer.parseInt(heightInput.getText().toString()), "Height");
            heightInput.setText(String.valueOf(height));
        } else if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        } else {
            // an out-of-range value falls through to the next case
            switch (view.getId()) {
                // Each case steps only while its value is in range and undoes the step if it
                // crosses a limit, so 50 stays 50 on a decrease and 5000 stays 5000 on an
                // increase.
                case R.id.heightDecrease:
                    if (height >= 50 && height <= 5000) {
                        height--;
                        if (height < 50) {
                            height++;
                        }
                        heightInput.setText(String.valueOf(height));
                        break;
                    }
                case R.id.widthDecrease:
                    if (width >= 50 && width <= 5000) {
                        width--;
                        if (width < 50) {
                            width++;
                        }
                        widthInput.setText(String.valueOf(width));
                        break;
                    }
                case R.id.heightIncrease:
                    if (height >= 50 && height <= 5000) {
                        height++;
                        if (height > 5000) {
                            height--;
                        }

                        heightInput.setText(String.valueOf(height));
                        break;
                    }
                case R.id.widthIncrease:
                    // As the last case, an out-of-range width ends the handling here without a
                    // change.
                    if (width < 50 || width > 5000) {
                        return true;
                    }
                    width++;
                    if (width > 5000) {
                        width--;
                    }

                    widthInput.setText(String.valueOf(width));
                    break;
            }
        }
        return true;
    }
}
