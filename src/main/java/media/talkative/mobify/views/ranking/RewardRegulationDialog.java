/*
 * Shows a ranking's reward regulation, an HTML text held by the Ranking, in a WebView inside an
 * alert dialog with a title and a close button. newInstance stores the Ranking in the fragment
 * arguments and onCreate reads it back. onCreateDialog, which DialogFragment calls after onCreate,
 * then builds the WebView from it. Links tapped in the page are handed to other apps instead of
 * opening inside the WebView.
 */
package media.talkative.mobify.views.ranking;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import media.talkative.mobify.R;
import media.talkative.mobify.models.Ranking;

public class RewardRegulationDialog extends DialogFragment {

    // Name of parameters
    private static final String ARG_RANKING = "ranking_param";

    // Ranking
    private Ranking ranking;

    /**
     * Create the dialog through this method: onCreate reads the ranking from these arguments and
     * needs them to be present.
     */
    public static RewardRegulationDialog newInstance(Ranking ranking) {
        RewardRegulationDialog fragment = new RewardRegulationDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_RANKING, ranking);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Because the ranking lives in the arguments bundle, it is still available when the system
        // recreates the fragment.
        ranking = (Ranking) getArguments().get(ARG_RANKING);
    }



    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create the layout webview

        WebView webView = new WebView(getContext());

        // Obtain the content layout
        FrameLayout frameLayout = new FrameLayout(getContext());

        // The WebView fills the width and wraps its height, inset inside the FrameLayout by the
        // dialog margin dimensions.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_horizontal_margin);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_horizontal_margin);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.dialog_vertical_margin);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dialog_vertical_margin);

        // Regulation html styled with the bundled stylesheet

        String regulationHeader = "<link rel=\"stylesheet\" type=\"text/css\" href=\"publishing.css\" />";

        // The stylesheet link is relative, so it resolves against the asset base URL given to
        // loadDataWithBaseURL below.
        String html = regulationHeader + ranking.getRegulation();
        webView.setLayoutParams(params);

        frameLayout.addView(webView);

        webView.getSettings().setJavaScriptEnabled(true);
        // Bundled assets stay reachable; other local files do not
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Returning true keeps the WebView from navigating; the URL goes instead to whichever
            // app handles ACTION_VIEW for it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

                return true;
            }

        });

        // Fetching the CookieManager instance

        // Enabling cookies
        CookieManager.getInstance().setAcceptCookie(true);

        // setAcceptThirdPartyCookies exists only from Lollipop on, which is why the SDK level is
        // checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Setting acceptThirdPartyCookies
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);


        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(frameLayout);
        builder.setTitle(R.string.reward_regulation);
        // Close button dismisses the dialog
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }
}
