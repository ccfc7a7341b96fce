/*
 * A horizontal row with a label on the left and a value on the right. The label takes width 0 with
 * weight 1, so it fills whatever space the value leaves. The value wraps its own content at the
 * right end. When the view is inflated from XML, the text and colour of both parts are read from
 * the layout attributes.
 */
package im.cryptogram.android.ui.misc.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.cryptogram.android.R;

public class ValueTextView extends LinearLayout {

    private TextView labelView;
    private TextView valueView;

    public ValueTextView(Context context) {
        this(context, null, 0);
    }

    public ValueTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValueTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(HORIZONTAL);

        labelView = new TextView(context);
        valueView = new TextView(context);

        addView(labelView, new LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(valueView, new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Attributes exist only when the view is inflated from XML; a view built in code starts
        // with empty texts and default colours until the setters are called.
        if (attrs != null) {
            Resources res = context.getResources();
            int primaryTextColor = res.getColor(R.color.text_primary);

            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.ValueTextView);

            // Indices 0 to 3 of the ValueTextView styleable are read as label text, label colour,
            // value text and value colour. Either colour falls back to text_primary when it is not
            // set.
            setLabelText(a.getString(0));
            setLabelColor(a.getColor(1, primaryTextColor));
            setValueText(a.getString(2));
            setValueColor(a.getColor(3, primaryTextColor));

            // The TypedArray has to be recycled once it has been read, so that it can be reused.
            a.recycle();
        }
    }

    public void setLabelColor(int color) {
        labelView.setTextColor(color);
    }

    public void setLabelText(CharSequence text) {
        labelView.setText(text);
    }

    public void setValueColor(int color) {
        valueView.setTextColor(color);
    }

    public void setValueText(CharSequence text) {
        valueView.setText(text);
    }
}
