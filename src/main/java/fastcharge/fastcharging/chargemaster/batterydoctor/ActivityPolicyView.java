/*
 * Shows the privacy policy page in a WebView under a styled title bar and status bar. Links open
 * inside the same WebView. A load error replaces the view with a no-connection message, and the
 * back button closes the activity.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fastcharge.fastcharging.chargemaster.batterydoctor.util.FontProvider;

public class ActivityPolicyView extends AppCompatActivity {
    private FrameLayout backButtonContainer;
    private WebView policyWebView;


    /**
     * Used only below LOLLIPOP. It sizes the placeholder view to the system status bar height,
     * which is 0 if the platform dimension is missing, and fills it with the given colour.
     */
    public void setStatusBarTint(View statusBar, int color) {
        //status bar height
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // apply flag
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int statusBarHeight = getStatusBarHeight();

            statusBar.getLayoutParams().height = statusBarHeight;
            statusBar.setBackgroundColor(color);
        }
    }

    public void initBackButton() {
        backButtonContainer = (FrameLayout) findViewById(R.id.btn_back);
        backButtonContainer.setOnClickListener(backClickListener);
    }

    /**
     * Finishes directly, with no result set.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    ActivityPolicyView.this.finish();
                    break;
            }
        }
    };

    public void initTitleBar() {
        FontProvider fp = new FontProvider(this.getApplicationContext());
        fp.applyCondensedBold((TextView) findViewById(R.id.title_name));
    }

    /**
     * From LOLLIPOP on, the window colours the bars. Older versions tint the statusBarBackground
     * view black instead.
     */
    public void initStatusBar() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.color_app_bg));
        } else
            setStatusBarTint(findViewById(R.id.statusBarBackground), Color.BLACK);
        //Set Navigation Bar color
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            this.getWindow().setNavigationBarColor(this.getResources().getColor(R.color.color_app_bg));
        ((ImageView) findViewById(R.id.icon_back)).setColorFilter(getResources().getColor(R.color.color_white));
    }

    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_privacy_policy);
        initBackButton();
        initTitleBar();
        initStatusBar();
        policyWebView = (WebView) findViewById(R.id.policy_view);
        policyWebView.getSettings().setJavaScriptEnabled(true);
        policyWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        policyWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

            }

            // Any reported load error hides the WebView and shows the no-connection text. This
            // version of the callback is the error-code form, so it keeps firing for every failure
            // it reports.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                policyWebView.setVisibility(View.GONE);
                findViewById(R.id.tv_no_connection).setVisibility(View.VISIBLE);
            }

            // Returning true after loading the URL itself keeps every followed link inside this
            // WebView, not an external browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The layout background shows through the page.
        policyWebView.setBackgroundColor(Color.TRANSPARENT);
        // Local files cannot be read through this WebView, which only needs the remote page.
        policyWebView.getSettings().setAllowFileAccess(false);
        policyWebView.loadUrl("https://publisher.example/privacy-policy");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }
}
