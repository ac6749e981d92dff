// Stand-in for HtmlTextView: a TextView that shows HTML through Html.fromHtml, with an optional image getter.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {
    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("deprecation")
    public void setHtml(String html, Html.ImageGetter imageGetter) {
        // Links are not made clickable here; the library's setHtml also sets a link movement
        // method on the view.
        setText(Html.fromHtml(html == null ? "" : html, imageGetter, null));
    }
}
