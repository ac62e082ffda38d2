/*
 * Builds a dialog with one row of eight fixed colour swatches, each labelled with its RGB hex;
 * tapping one hands its colour under COLOR to deliver as a positive result.
 */
package eltos.simpledialogfragment.color;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import eltos.simpledialogfragment.SimpleDialog;

/**
 * Stand-in for SimpleDialogFragment's colour picker, which no registry serves: a row of colour
 * swatches; a tap hands the colour to the host under COLOR with BUTTON_POSITIVE.
 */
public class SimpleColorDialog extends SimpleDialog {
    public static final String COLOR = "SimpleColorDialogcolor";
    private static final int[] SWATCHES = {Color.BLACK, Color.WHITE, Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA};

    /** A new colour picker. */
    public static SimpleColorDialog build() {
        return new SimpleColorDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(getContext());
        row.setBackgroundColor(Color.LTGRAY);
        int size = (int) (28 * getResources().getDisplayMetrics().density);
        for (final int color : SWATCHES) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            swatch.setContentDescription(String.format("#%06X", color & 0xFFFFFF));
            swatch.setOnClickListener(v -> {
                Bundle extras = new Bundle();
                extras.putInt(COLOR, color);
                deliver(OnDialogResultListener.BUTTON_POSITIVE, extras);
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            row.addView(swatch, params);
        }
        return new AlertDialog.Builder(getContext()).setTitle(getTitle()).setView(row).create();
    }
}
