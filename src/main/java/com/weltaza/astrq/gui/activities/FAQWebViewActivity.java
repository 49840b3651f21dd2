/*
 * Shows a FAQ web page in a WebView with zoom and JavaScript enabled, and lets the back key walk
 * the page history before leaving the screen. FaqWebViewClient turns mailto: links into a chooser
 * for an email send intent, shows the progress bar while a page loads, and toasts load errors.
 * Page script can call nextScreen on the object exposed as "Android" to open FeedbackActivity.
 */
package com.weltaza.astrq.gui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.weltaza.astrq.R;

import unnamed.HostActivity;

public class FAQWebViewActivity extends HostActivity {

  private ProgressBar mProgressBar;
  private WebView webView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_faq_web_view);
    setDrawerEnabled(false);

    mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

    webView = (WebView) findViewById(R.id.webview);

    // With a client set, links load inside this WebView instead of an external browser, except
    // where shouldOverrideUrlLoading intercepts them.
    webView.setWebViewClient(new FaqWebViewClient());

    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setJavaScriptEnabled(true);
    // Exposed under the name "Android", so page script reaches it as window.Android. This depends
    // on JavaScript being enabled just above.
    webView.addJavascriptInterface(new FeedbackLinkInterface(this), "Android");

    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

    webView.loadUrl(getString(R.string.faq_url));

    setupToolbar(0, false);
  }

  @Override
  public void onBackPressed() {
    // Back walks the WebView history first, so the activity closes only from the first loaded
    // page.
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  public static void start(Activity activity) {
    Intent i = new Intent();
    i.setClass(activity, FAQWebViewActivity.class);
    activity.startActivity(i);
  }

  private Intent createEmailIntent(String to, String subject, String body, String cc) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
    intent.putExtra(Intent.EXTRA_TEXT, body);
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    // A null cc leaves the extra null rather than an array holding null.
    intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
    intent.setType("text/plain");

    return intent;
  }

  private void setProgressVisible(boolean visible) {
    mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  private class FeedbackLinkInterface {

    private Context mContext;

    FeedbackLinkInterface(Context context) {
      mContext = context;
    }

    @JavascriptInterface
    public void nextScreen() {
      Intent intent = new Intent(mContext, FeedbackActivity.class);
      // startActivity is the enclosing activity's method, reached from the inner class. mContext
      // is used only to build the intent.
      startActivity(intent);
    }
  }


  private class FaqWebViewClient extends WebViewClient {

    public FaqWebViewClient() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // A mailto: URL is never loaded in the WebView. Returning true marks the link as handled
      // after the to, subject, body and cc parsed by MailTo are copied into a send intent.
      if (url.startsWith("mailto:")) {
        MailTo mt = MailTo.parse(url);

        Intent i = createEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(),
            mt.getCc());
        startActivity(Intent.createChooser(i, getString(R.string.activity_chooser)));
        return true;
      } else {
        // Other URLs get the default behavior, so this WebView loads them itself.
        return super.shouldOverrideUrlLoading(view, url);
      }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      FAQWebViewActivity.this.setProgressVisible(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      FAQWebViewActivity.this.setProgressVisible(false);

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
        String failingUrl) {
      // The WebView's error description is shown unchanged in a long toast.
      Toast.makeText(FAQWebViewActivity.this.getApplicationContext(), description,
          Toast.LENGTH_LONG).show();
    }
  }

}
