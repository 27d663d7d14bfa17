package instatext;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import assets.catalog.FontCatalog;

public final class InstaTextSetup {

    private InstaTextSetup() {
    }

    /**
     * Fills the editor's typeface list from the font catalogue, unless it is filled already.
     */
    public static void init(Context context) {
        if (InstaTextView.getTfList() != null && !InstaTextView.getTfList().isEmpty()) {
            return;
        }
        List<Typeface> list = new ArrayList<>();
        FontCatalog catalog = new FontCatalog();
        for (int i = 0; i < catalog.getCount(); i++) {
            list.add(catalog.getFont(i).getTypeface(context.getApplicationContext()));
        }
        InstaTextView.setTfList(list);
    }
}
