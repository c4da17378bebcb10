/*
 * A ListView whose constructors each wrap the given context in the FastscrollThemedListView style,
 * so attributes the list resolves come from that theme overlay whether it is built in code or
 * inflated.
 */
package net.i.akihiro.SimpleFileExplorer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.ListView;

import net.i.akihiro.SimpleFileExplorer.R;

public class FastscrollThemedListView extends ListView {

	public FastscrollThemedListView(Context context) {
		// The wrapper is created before super runs, so the theme applies from construction onward.
		super(new ContextThemeWrapper(context, R.style.FastscrollThemedListView));
	}

	public FastscrollThemedListView(Context context, AttributeSet attrs) {
		super(new ContextThemeWrapper(context, R.style.FastscrollThemedListView), attrs);
	}

	public FastscrollThemedListView(Context context, AttributeSet attrs, int defStyle) {
		super(new ContextThemeWrapper(context, R.style.FastscrollThemedListView), attrs, defStyle);
	}

}
