package jp.co.landeto.ad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.landeto.Util;
import jp.co.landeto.blackcatmagi.R;
import jp.co.landeto.core.Core;

public class MyAdHelper {

	private Activity activity;

	private WebView webView;

	public void init(Activity act) {
		activity = act;

		webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Every link is intercepted. The close scheme only removes the view, and any other
				// URL opens in an external activity, if one handles it. Both reload the ad page for
				// the next show.
				if (url.startsWith("mgapp://ad_close")) {
					close();
					loadAd();
				} else {
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(url)));
					} catch (ActivityNotFoundException e) {
						// No app handles the link; the ad still closes.
					}
					close();
					loadAd();
					Core.getInstance().sendGAEvent("自社広告画面", "自社広告画面", "");
				}
				// Returning true stops the WebView from loading the URL itself.
				return true;
			}
		});

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		loadAd();
	}

	public void show() {
		// Detach first, because adding a view that already has a parent throws.
		if (webView.getParent() != null) {
			close();
		}

		// When offline, nothing is added.
		if (Util.isConnected()) {
			activity.addContentView(webView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			Core.getInstance().sendGAScreen("自社広告画面");
		}
	}

	private void close() {
		ViewGroup contentView = (ViewGroup) activity
				.findViewById(android.R.id.content);
		contentView.removeView(webView);
	}

	private void loadAd() {
		webView.loadUrl(activity.getString(R.string.myad_url));
	}

}
