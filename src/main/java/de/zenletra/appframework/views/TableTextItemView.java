/*
 * Shows an item's text as HTML in one subtitle-styled text view. When the item's text is empty,
 * nothing is inflated or added, so the row stays empty. initWithLinks turns line breaks into HTML
 * breaks, and when the view has clickable links it replaces every URL span with one that opens the
 * URL through a generated showWebView action instead of the default link handling.
 */
package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oscard.app.R;

import de.zenletra.appframework.actions.Action;
import de.zenletra.appframework.actions.ActionGenerator;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.TableTextItem;

import org.json.JSONObject;

/**
 * ListView item for simple text field
 *
 */
@SuppressLint("ViewConstructor")
public class TableTextItemView extends StyledFrameLayout {
    private TableTextItem mItem;
    /**
     * Its default of true is overwritten in injectData from the item's own setting.
     */
    private boolean clickableLinks = true;

    public TableTextItemView(final Context pContext, final boolean pIsTableTypeGrouped,
                             final boolean pIsCacheEnabled) {
        super(pContext, pIsTableTypeGrouped, pIsCacheEnabled);
    }

    @SuppressLint("InflateParams")
    @Override
    public void injectData(final CustomEntity pItem) {
        mItem = (TableTextItem) pItem;
        clickableLinks = mItem.getClickableLinks();

        if(!mItem.getText().equals("")) {
            setLayout((LinearLayout) ((LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.table_text_item, null, false));

            final ColoredTextView text = (ColoredTextView) getLayout().findViewById(R.id.text);
            text.setAsSubTitle();
            // initWithLinks branches on the text view's getLinksClickable, not on this field
            // directly.
            text.setClickableLinks(clickableLinks);

            initWithLinks(text);


            addView(getLayout());
        }
    }

    private void initWithLinks(TextView pTextView) {

        // "\r\n" is replaced first so that a CRLF pair becomes a single break: "a\r\nb" turns into
        // "a<br/>b". Replacing "\n" first would leave a stray "\r".
        String text = mItem.getText().replace("\r\n", "<br/>").replace("\n", "<br/>");
        if(pTextView.getLinksClickable() == true) {
            Spannable spannable = new SpannableString(Html.fromHtml(text));
            // Replace each URL span with one that opens the URL in the app's web view
            for (final URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
                // Start and end are read before removeSpan, because a span that has been removed
                // no longer has a position.
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                ClickableSpan clickable = new ClickableSpan() {
                    public void onClick(View view) {

                        String url = span.getURL();
                        try {
                            // The empty second argument goes with the URL into the JSON from which
                            // the action is built.
                            JSONObject actionJSON = ActionGenerator.generateShowWebviewActionAsJSON(url, "");
                            Action action = ActionGenerator.generateActionFromJSON(mContext, "showWebView", actionJSON);
                            action.click(pTextView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };
                spannable.setSpan(clickable, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.removeSpan(span);

            }

            pTextView.setText(spannable);
            // Without LinkMovementMethod the text view does not pass touches to the clickable
            // spans.
            pTextView.setMovementMethod(LinkMovementMethod.getInstance());

        }else{
            pTextView.setText(Html.fromHtml(text));
        }
    }

}
