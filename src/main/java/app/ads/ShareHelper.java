package app.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Shares an image with a text, either to one app or through the system chooser.
 */
public abstract class ShareHelper {

    /**
     * Shows a toast instead when the app with that package is not installed.
     */
    public static void shareToApp(Activity activity, String pkg, String text, Uri uri) {
        Intent intent = imageIntent(text, uri);
        intent.setPackage(pkg);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "App is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareWithChooser(Activity activity, String text, Uri uri) {
        activity.startActivity(Intent.createChooser(imageIntent(text, uri), "Share"));
    }

    private static Intent imageIntent(String text, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
