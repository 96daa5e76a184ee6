// Stand-in for the media provider's delete confirmation screen (part of the MediaStoreProvider
// stand-in): the PendingIntent of MediaStore.createDeleteRequest starts it. Starting it stands for
// the user's "Allow": it deletes the requested Uris (rows and files) and finishes with RESULT_OK.
// A request the user refuses is one whose activity is never started. No layout, no manifest entry.
package mediastore;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class DeleteRequestActivity extends Activity {
    static final String EXTRA_URIS = "uris";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra(EXTRA_URIS);
        if (uris == null) {
            setResult(RESULT_CANCELED);
        } else {
            for (Uri uri : uris) {
                getContentResolver().delete(uri, null, null);
            }
            setResult(RESULT_OK);
        }
        finish();
    }
}
