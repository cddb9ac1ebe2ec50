/*
 * Shows the privacy policy URL from resources in a WebView with JavaScript on, covering each page
 * load with a progress dialog. Tapping the close image finishes the screen, and load errors only
 * raise a short toast with the error text.
 */
package com.file.managerhd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

public class PrivacyPolicyFragment extends Activity {

	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle oldInstanceState){
		super.onCreate(oldInstanceState);
		// Window features must be requested before setContentView, hence this order.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.fragment_privacy_policy);
		WebView privacyPolicy = (WebView) findViewById(R.id.privacyPolicy);
		ImageView close = (ImageView) findViewById(R.id.close);
		privacyPolicy.getSettings().setJavaScriptEnabled(true);
								privacyPolicy.loadUrl(getString(R.string.privacy_policy_url));
								privacyPolicy.setWebViewClient(new WebViewClient() {

									@Override
									public void onPageFinished(WebView view, String url) {
										super.onPageFinished(view, url);
										// Assumes onPageStarted ran first to create the dialog; a
										// redirect starts several pages, and each start first
										// dismisses the dialog of the one before.
										progressDialog.dismiss();
									}

									@Override
									public void onPageStarted(WebView view, String url, Bitmap favicon) {
										super.onPageStarted(view, url, favicon);
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
										// A new dialog is made for each page start. The field
										// keeps only the latest one, so onPageFinished and the
										// next start can dismiss it.
										progressDialog = new ProgressDialog(PrivacyPolicyFragment.this);
										progressDialog.show();
									}

									@Override
									public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
										Toast.makeText(PrivacyPolicyFragment.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
									}
								});

								close.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// Finishing returns to whatever launched this screen.
										finish();
									}
								});

	}
}
