/*
 * Inflates a panel with a seek bar and reports the chosen value to an AdjustProgressListener when
 * the user lifts a finger. Callers can also push a progress value into the bar.
 */
package app.background2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.welvenex.eidstorymaker.R;

public class AdjustBarView extends RelativeLayout {
    private SeekBar seekBar;
    private OnClickListener switchClickListener;
    private AdjustProgressListener listener;


    public AdjustBarView(Context context) {
        super(context);
        setup();
    }

    private void setup() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_scrap_adjust_bar, this, true);

        // An empty listener still makes this row clickable, so taps on it are consumed instead of
        // falling through to views underneath.
        findViewById(R.id.scrap_adjust_ll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        seekBar = (SeekBar) findViewById(R.id.adjust_seek_bar_round);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Progress is reported only when a drag ends, not on every step, and only if a
            // listener is set. setSeekRoundBarProgress never triggers this callback.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(listener!=null){
                    listener.onProgress(seekBar.getProgress());
                }
            }
        });
    }

    public void setSwitchOnClcikListener(OnClickListener listener) {
        this.switchClickListener = listener;
    }

    public void setSeekRoundBarProgress(int progress) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    public void setAdjustBarProgressListener(AdjustProgressListener listener){
        this.listener = listener;
    }

    public interface AdjustProgressListener{
        void onProgress(int pos);
    }



}
