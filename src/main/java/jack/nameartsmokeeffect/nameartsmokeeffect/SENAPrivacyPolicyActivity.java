/*
 * Shows a privacy policy page in a WebView behind a progress dialog. When AppUtils reports a
 * network, the remote page is loaded; otherwise a copy bundled in the app's assets is loaded and a
 * toast asks the user to connect. The dialog is dismissed when a page finishes loading or if
 * loadUrl throws. Load errors appear as toasts carrying the WebView's error description.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.ads.AppUtils;

public class SENAPrivacyPolicyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");

        WebView mWebView = findViewById(R.id.webview);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        final Activity activity = this;
        mWebView.setWebViewClient(new WebViewClient() {
            // Uses the older error callback, which receives an error code, a description and the
            // failing URL.
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            public void onPageFinished(WebView webView, String url) {
                progress.dismiss();
                super.onPageFinished(webView, url);
            }
        });

        boolean isOnline = AppUtils.isNetworkAvailable();
        // The dialog is shown before either load starts, so onPageFinished finds it showing when
        // it dismisses it.
        progress.show();

        if (isOnline) {
            try {
                mWebView.loadUrl("http://policies.example/privacy_policy.html");
            } catch (Exception e) {
                progress.dismiss();
            }
        } else {
            try {
                mWebView.loadUrl("file:///android_asset/Privacypolicy.html");
            } catch (Exception e) {
                progress.dismiss();
            }
            Toast.makeText(getApplicationContext(), "Please connect to internet! ", Toast.LENGTH_LONG).show();
        }
    }
}
