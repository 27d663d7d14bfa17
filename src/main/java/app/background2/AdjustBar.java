/*
 * Inflates a round slider, a padding slider and a padding switch, and forwards user changes to one
 * AdjustProgressListener. The sliders report only when the finger lifts, through the Released
 * base, whose other callbacks do nothing. The switch reports on click. The set methods move the
 * controls without reaching the listener.
 */
package app.background2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.welvenex.eidstorymaker.R;

/**
 * Corner round and padding sliders with a padding switch. A slider reports when the user lets go.
 */
public class AdjustBar extends FrameLayout {

    public interface AdjustProgressListener {
        void onProgressChanged(int round);

        void onPaddingToggled(boolean on);

        void onPaddingChanged(int padding);
    }

    private final SeekBar roundBar;
    private final SeekBar paddingBar;
    private final CompoundButton paddingSwitch;
    private AdjustProgressListener listener;

    public AdjustBar(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.view_adjust_bar, this, true);
        roundBar = findViewById(R.id.adjust_seek_bar_round);
        paddingBar = findViewById(R.id.adjust_seek_bar_padding);
        paddingSwitch = findViewById(R.id.adjust_padding_switch);
        // Reports the final progress once per drag rather than every intermediate value.
        roundBar.setOnSeekBarChangeListener(new Released() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onProgressChanged(seekBar.getProgress());
                }
            }
        });
        paddingBar.setOnSeekBarChangeListener(new Released() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onPaddingChanged(seekBar.getProgress());
                }
            }
        });
        // A click listener rather than a checked-change listener, so setSelectPaddingModel never
        // triggers a report.
        paddingSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // isChecked already holds the new state when the click is delivered.
                    listener.onPaddingToggled(paddingSwitch.isChecked());
                }
            }
        });
    }

    /**
     * Lets each slider override only onStopTrackingTouch.
     */
    private abstract static class Released implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    }

    public void setAdjustBarProgressListener(AdjustProgressListener listener) {
        this.listener = listener;
    }

    public void setSeekBarInProgress(int padding) {
        // Moves the slider silently: the progress change goes to the empty onProgressChanged, not
        // to the listener.
        paddingBar.setProgress(padding);
    }

    public void setSeekRoundBarProgress(int round) {
        roundBar.setProgress(round);
    }

    public void setSelectPaddingModel(boolean on) {
        paddingSwitch.setChecked(on);
    }
}
