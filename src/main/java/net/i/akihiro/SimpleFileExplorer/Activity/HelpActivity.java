/*
 * Shows help pages in a WebView with a small browser bar: back, forward, and a go button beside an
 * address field that autocompletes from a site-name array. On first start it loads index.html from
 * the assets folder for the device language, or from "en" when that folder is missing. After
 * recreation, onCreate restores the history that onSaveInstanceState stored instead. The Back key
 * and the buttons walk that history. The inner client shows the title-bar progress spinner while a
 * page loads.
 */
package net.i.akihiro.SimpleFileExplorer.Activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;

import net.i.akihiro.SimpleFileExplorer.R;
import net.i.akihiro.SimpleFileExplorer.util.BasicFunction;

/**
 * ヘルプアクティビティクラス
 */
public class HelpActivity extends ActionBarActivity implements View.OnClickListener {
	
	WebView mWebView;
	private MultiAutoCompleteTextView mUrlTextView;
	private ImageButton mPrevButton;
	private ImageButton mNextButton;
	private ImageButton mGoButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This must come before setContentView, or Android throws. It enables the spinner that
		// CustomWebViewClient toggles.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_help);
		
		mPrevButton = (ImageButton)findViewById(R.id.previousButton);
		mNextButton = (ImageButton)findViewById(R.id.nextButton);
		mGoButton = (ImageButton)findViewById(R.id.goButton);

		/** リスナー設定 */
		mPrevButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		mGoButton.setOnClickListener(this);
		
		/** AutoCompTextView の設定 */
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
			this,
			android.R.layout.simple_dropdown_item_1line,
			getResources().getStringArray(R.array.sitenames)
		);
		mUrlTextView = (MultiAutoCompleteTextView)findViewById(R.id.uriTextView);
		mUrlTextView.setAdapter(adapter);
		// The comma tokenizer completes each comma-separated entry on its own; onClick trims the
		// separator it leaves behind.
		mUrlTextView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		
		mWebView = (WebView)findViewById(R.id.webView);
		
		/** WebView の設定 */
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		WebSettings ws = mWebView.getSettings();
		// Pages may not open new windows by script, and multiple windows are off, so navigation
		// stays in this one view.
		ws.setJavaScriptCanOpenWindowsAutomatically(false);
		ws.setSupportMultipleWindows(false);
		// With a WebViewClient set, the WebView loads followed links itself rather than handing
		// them to another app.
		mWebView.setWebViewClient(new CustomWebViewClient());
		
		// A non-null bundle means recreation, such as rotation, so saved history is restored
		// instead of the start page being reloaded.
		if (savedInstanceState != null) {
			// WebViewの復元
			mWebView.restoreState(savedInstanceState);
		} else {
			// URLの読み込み
			// device's language setting
			Configuration configuration = getResources().getConfiguration();
			String lang = configuration.locale.getLanguage(); // ja, en, ...
			if(BasicFunction.assetsFolderIsExist(this,lang) ){
				final String helpUri = "file:///android_asset/"+lang+"/index.html";
				mWebView.loadUrl(helpUri);
			}else{
				final String helpUri = "file:///android_asset/"+"en"+"/index.html";
				mWebView.loadUrl(helpUri);
			}
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mWebView.requestFocus(View.FOCUS_DOWN);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//WebViewの保存
		mWebView.saveState(outState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history first and falls through to default handling only when
		// there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
			&& mWebView.canGoBack()) {
			//戻るボタンの処理
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onClick(View v) {
		if (v == mGoButton) {
			// The comma tokenizer ends a picked suggestion with ", ", which is no part of the address.
			String url = mUrlTextView.getText().toString().replaceFirst("[,\\s]+$", "");
			mWebView.loadUrl(url);
		} else if (v == mPrevButton) {
			// This check makes taps at either end of the history do nothing.
			if (mWebView.canGoBack()){
				mWebView.goBack();
			}
		} else if (v == mNextButton) {
			if (mWebView.canGoForward()){
				mWebView.goForward();
			}
		}
	}

	/**
	 * ページ読み込み中の進捗表示
	 */
	private class CustomWebViewClient extends WebViewClient {
		
		@Override
		public void onPageStarted (WebView view, String url, Bitmap favicon){
			// The spinner is shown when a load starts and hidden on finish or on error.
			setProgressBarIndeterminateVisibility(true);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			setProgressBarIndeterminateVisibility(false);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
			setProgressBarIndeterminateVisibility(false);
		}
	}
}
