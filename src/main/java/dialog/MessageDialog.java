/*
 * A title-less dialog built from a layout with a message and two text buttons. The views are found
 * once in the constructor, so the setters work before or after show. Each setter sets text,
 * typeface and, for buttons, the click listener.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welvenex.eidstorymaker.R;

/**
 * Two-button confirm dialog; texts and buttons may be set before or after show.
 */
public class MessageDialog extends Dialog {

    private final TextView messageText;
    private final TextView positiveButton;
    private final TextView negativeButton;

    public MessageDialog(Context context) {
        super(context);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_dialog);
        messageText = findViewById(R.id.message_text);
        positiveButton = findViewById(R.id.message_ok);
        // The button listeners only run the given code; nothing here dismisses the dialog on a
        // click.
        negativeButton = findViewById(R.id.message_cancel);
    }

    public void setMessage(int textRes, Typeface typeface) {
        messageText.setText(textRes);
        messageText.setTypeface(typeface);
    }

    public void setPositiveButton(int textRes, Typeface typeface, View.OnClickListener listener) {
        positiveButton.setText(textRes);
        positiveButton.setTypeface(typeface);
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeButton(int textRes, Typeface typeface, View.OnClickListener listener) {
        negativeButton.setText(textRes);
        negativeButton.setTypeface(typeface);
        negativeButton.setOnClickListener(listener);
    }
}
