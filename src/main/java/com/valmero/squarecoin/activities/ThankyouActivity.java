/*
 * Shows a server-rendered thank-you page for the redemption code passed in the intent extra
 * "Unique_code", inside a WebView with JavaScript enabled. onCreate sets a default result of 101.
 * MyWebViewClient replaces it with 1 and closes the screen as soon as navigation reaches the
 * redeem-success address. A blocking progress dialog is shown when any other page starts and
 * dismissed when it finishes. With no connection at start, or when the main page fails, loadData
 * hides the WebView instead of loading anything.
 */
package com.valmero.squarecoin.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmero.squarecoin.utils.AppLogger;
import com.valmero.squarecoin.utils.Helper;
import com.valmero.squarecoins.R;

public class ThankyouActivity extends AppCompatActivity {
    private WebView webview;
    private ProgressDialog progress;
    private TextView txtRetry, txtMsg;
    private LinearLayout linNet;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thankyou);

        webview = (WebView)findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new MyWebViewClient());

        // Not cancelable, so the user can't dismiss it while a page loads; only onPageFinished
        // removes it.
        progress = new ProgressDialog(ThankyouActivity.this);
        progress.setCancelable(false);
        progress.setMessage("Loading...");

        loadData(Helper.checkInternetConnection(ThankyouActivity.this),true);
        // Default result for the caller. Only reaching the success page overwrites it with 1, so
        // every other way out of this screen reports 101.
        setResult(101);
    }

    /**
     * Does nothing unless the "Unique_code" extra is present. When it is, isNet chooses between
     * loading the thank-you URL built from that code and hiding the WebView.
     */
    private void loadData(boolean isNet, Boolean isLoad) {
        String Unique_code = null;
        if (getIntent().getExtras().getString("Unique_code")!= null) {
            Unique_code = getIntent().getExtras().getString("Unique_code");
            AppLogger.logE("Unique_code",Unique_code);
            if (isNet) {
                webview.setVisibility(View.VISIBLE);
                String thankyou = "https://app.rewards.example/api_version_2/api/thankyou?unique_code=" + Unique_code;
                webview.loadUrl(thankyou);
            } else {
                webview.setVisibility(View.GONE);
            }
        }
    }


    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AppLogger.logE("onPageStarted",url);
            // The success page ends the flow and closes this screen
            if(url.contains("https://app.rewards.example/api_version_2/api/redeem_success")) {
                setResult(1);
                // Stops the success page before it renders, so the screen closes straight back to
                // the caller.
                view.stopLoading();
                finish();
            } else {
                if (progress != null) {
                    progress.show();
                }
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // only the page itself failing hides it, not a picture or icon on it
            if (request.isForMainFrame()) {
                // Passing false reuses the offline branch of loadData, which hides the WebView
                // rather than retrying.
                loadData(false, false);
            }
        }
    }

}
