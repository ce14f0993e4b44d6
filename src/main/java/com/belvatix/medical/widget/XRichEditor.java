package com.belvatix.medical.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Rich-text editor for a post: an editable page in a WebView. The page reports its HTML through
 * the "XRichEditor" JavaScript bridge after every change, and getHtml() answers with the last
 * report. Calls made before the page has loaded wait for it.
 */
public class XRichEditor extends WebView {
	private static final String EDITOR_PAGE = "<!DOCTYPE html><html><head>"
			+ "<meta name=\"viewport\" content=\"width=device-width,user-scalable=no\">"
			+ "<style>body{margin:0}#editor{outline:none;word-wrap:break-word;min-height:100%}"
			+ "#editor:empty:before{content:attr(placeholder);color:#999}img{max-width:100%}</style>"
			+ "</head><body><div id=\"editor\" contenteditable=\"true\"></div><script>"
			+ "var editor=document.getElementById('editor');"
			+ "function report(){XRichEditor.onTextChange(editor.innerHTML);}"
			+ "editor.addEventListener('input',report);"
			+ "function insertHTML(html){editor.focus();document.execCommand('insertHTML',false,html);report();}"
			+ "</script></body></html>";

	private final List<String> pending = new ArrayList<String>();
	private boolean loaded;
	private String contents = "";

	public XRichEditor(Context context) {
		this(context, null);
	}

	public XRichEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new Bridge(), "XRichEditor");
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				loaded = true;
				for (String script : pending) {
					exec(script);
				}
				pending.clear();
			}
		});
		loadDataWithBaseURL("file:///android_asset/", EDITOR_PAGE, "text/html", "utf-8", null);
	}

	/**
	 * What the page calls with its HTML after each change.
	 */
	public class Bridge {
		@JavascriptInterface
		public void onTextChange(String html) {
			contents = html;
		}
	}

	private void exec(String script) {
		if (loaded) {
			evaluateJavascript(script, null);
		} else {
			pending.add(script);
		}
	}

	private static String quote(String s) {
		return JSONObject.quote(s);
	}

	public String getHtml() {
		return contents;
	}

	public void loadCSS(String cssFile) {
		exec("var link=document.createElement('link');link.rel='stylesheet';link.href=" + quote(cssFile)
				+ ";document.head.appendChild(link);");
	}

	public void setEditorHeight(int px) {
		exec("editor.style.minHeight=" + quote(px + "px") + ";");
	}

	public void setPlaceholder(String placeholder) {
		exec("editor.setAttribute('placeholder'," + quote(placeholder) + ");");
	}

	/**
	 * Adds the picture at the caret; the HTML held here gains it at once, and the page's next
	 * report puts it where the caret was.
	 */
	public void insertImage(String url, String alt) {
		String img = "<img src=\"" + url.replace("\"", "&quot;") + "\" alt=\"" + alt.replace("\"", "&quot;") + "\"><br>";
		contents = contents + img;
		exec("insertHTML(" + quote(img) + ");");
	}
}
