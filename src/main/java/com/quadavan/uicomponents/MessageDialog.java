package com.quadavan.uicomponents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

/**
 * A plain dialog with one message, shown over an activity screen.
 */
public class MessageDialog extends Dialog {

    private final TextView messageView;

    public MessageDialog(Context context) {
        super(context);
        // This must come before setContentView, because requesting a window feature after content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        // This is 24 dp in pixels. A density of 2.0 gives 48 px.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, padding, padding, padding);
        setContentView(messageView);
    }

    /**
     * An invalid colour keeps the default text colour.
     */
    public void setMessage(String message, String color) {
        messageView.setText(message);
        try {
            // The text is set first, so a colour that parseColor refuses still shows the message.
            messageView.setTextColor(Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            // default colour
        }
    }
}
