package cl.fusiona.toyota;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cl.fusiona.toyota.custom.AppActivity;

/**
 * Shows the page named by the "webUrl" extra inside the app. Links open in the same view, and the
 * progress bar hides once the page has loaded.
 */
public class WebViewActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.concesionario_web_view);

		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.navegacion_progressBar);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("webUrl"));
	}
}
