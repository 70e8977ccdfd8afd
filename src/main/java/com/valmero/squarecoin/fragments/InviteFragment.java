/*
 * Loads a server page for the invitation code found in the host activity's launch intent into a
 * JavaScript-enabled WebView, with a non-cancelable progress dialog while pages load.
 * MyWebViewClient checks every page start. Reaching the redeem-success address sets RESULT_OK on
 * the host and finishes it; any other page shows the dialog until onPageFinished. A load error on
 * the main frame calls loadData as if there were no connection, which hides the WebView.
 */
package com.valmero.squarecoin.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmero.squarecoin.utils.AppLogger;
import com.valmero.squarecoin.utils.Helper;
import com.valmero.squarecoins.R;

public class InviteFragment extends Fragment
{
    private ProgressDialog progress;
    private WebView webview;
    private Context context;
    private TextView txtMsg, txtRetry;
    private LinearLayout linNet;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.invite, container, false);
        webview = (WebView) view.findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new MyWebViewClient());
        progress = new ProgressDialog(getActivity());
        // Not cancelable, so the dialog stays on screen until onPageFinished dismisses it.
        progress.setCancelable(false);

        progress.setMessage("Loading...");
        // The connection state is checked only once, here; later page errors come back through
        // onReceivedError.
        loadData(Helper.checkInternetConnection(getActivity()), true);
        return view;
    }

    /**
     * Loads nothing when the launch intent carries no Unique_code. When there is a code, isNet
     * decides between showing the WebView and loading the page, or hiding it.
     */
    private void loadData(boolean isNet, Boolean isLoad) {
        if(getActivity().getIntent().getExtras().getString("Unique_code")!=null) {

            String Unique_code=getActivity().getIntent().getExtras().getString("Unique_code");
            AppLogger.logE("Unique_code",Unique_code);
            if (isNet) {
                webview.setVisibility(View.VISIBLE);
                webview.loadUrl("https://app.service.example/api_version_2/api/thankyou?unique_code="+
                        Unique_code);

            } else {
                webview.setVisibility(View.GONE);
            }

        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            AppLogger.logE("onPageStarted", url);

            // the page links to redeem_success on its own host
            if (url != null && url.startsWith("https://app.service.example/api_version_2/api/redeem_success")) {
                ((Activity) context).setResult(Activity.RESULT_OK);
                // Stops loading the success page, since the screen is closing anyway.
                view.stopLoading();
                getActivity().finish();


            } else {
                if (progress != null) {
                    // Shown on every page start, including redirects; onPageFinished dismisses it
                    // only if it is showing.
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
                // Passing false for isNet hides the WebView and leaves the rest of the layout as
                // it is.
                loadData(false, false);
            }
        }
    }
}
