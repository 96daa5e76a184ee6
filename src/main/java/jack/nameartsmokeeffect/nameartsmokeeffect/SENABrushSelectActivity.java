/*
 * Hosts a brush picker. It reads "brushId" and "brushType" from the launching intent, each
 * defaulting to 0, and places a BrushFragment built from them into the myfragment container. The
 * back button runs the normal back handling.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import common.BrushFragment;

public class SENABrushSelectActivity extends FragmentActivity {


    RelativeLayout view_brushes;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_brush_select);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SENABrushSelectActivity.this.onBackPressed();
            }
        });
        int brushId = getIntent().getIntExtra("brushId", 0);
        BrushFragment myFragment = BrushFragment.newInstance(brushId, getIntent().getIntExtra("brushType", 0));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.myfragment, myFragment);
        transaction.commit();
        view_brushes = findViewById(R.id.view_brushes);
    }

    @Override
    public void onBackPressed() {
        // Only defers to the default handling. The fragment transaction adds nothing to the back
        // stack, so back finishes this screen.
        super.onBackPressed();
    }
}
