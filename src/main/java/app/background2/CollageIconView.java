/*
 * Shows a collage thumbnail made of a background bitmap, an inner container that receives child
 * views, a selection mask and a shadow view that draws the given PuzzleLayout. Callers add piece
 * views, toggle the mask through setSelected and call release to free the background bitmap.
 */
package app.background2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.layout.builder.PuzzleLayout;
import imaging.BitmapUtils;
import config.FeatureFlags;
import app.util.ScreenUtils;

import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.view.ShadowBackgroundView;

public class CollageIconView extends RelativeLayout {

    private ImageView bgImage;
    private RelativeLayout container;
    private View selectedMask;
    private ShadowBackgroundView shadowView;
    private PuzzleLayout puzzle;

    public CollageIconView(Context context) {
        super(context);
        setup();
    }

    /**
     * The single-argument addView is routed into the inner container, so pieces are laid out
     * inside its bounds. Views added before setup has found the container are ignored.
     */
    @Override
    public void addView(View child) {
        if(container!=null){
            container.addView(child);
        }
    }

    private void setup() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_icon_collage, this, true);
        bgImage = findViewById(R.id.bg_image);
        container = (RelativeLayout) findViewById(R.id.conteneur);
        selectedMask = findViewById(R.id.selected_mask);
        shadowView = (ShadowBackgroundView) findViewById(R.id.icon_shadow_view);

        // Fixed sizes: background and mask are 57dp and the container is 55dp, all centred.
        if(FeatureFlags.isCompactLayout()){
            // Because all are centred, the 57dp background and mask leave a 1dp rim on each side
            // of the 55dp container.
            RelativeLayout.LayoutParams bgLp = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(getContext(),57),ScreenUtils.dpToPx(getContext(),57));
            bgLp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            bgImage.setLayoutParams(bgLp);

            RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(getContext(),55),ScreenUtils.dpToPx(getContext(),55));
            containerLp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            container.setLayoutParams(containerLp);

            RelativeLayout.LayoutParams selectedMaskLp = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(getContext(),57),ScreenUtils.dpToPx(getContext(),57));
            selectedMaskLp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            selectedMask.setLayoutParams(selectedMaskLp);

            // The shadow view shares the container's LayoutParams object, so it gets the same
            // centred 55dp box.
            shadowView.setLayoutParams(containerLp);
        }
    }

    public void setBgBitmap(Bitmap bitmap) {
        bgImage.setImageBitmap(bitmap);
    }

    /**
     * Only the mask changes. super.setSelected is not called, so the view's own selected state
     * stays as it was, and INVISIBLE keeps the mask's layout space.
     */
    @Override
    public void setSelected(boolean show) {
        if(show){
            selectedMask.setVisibility(View.VISIBLE);
        }else{
            selectedMask.setVisibility(View.INVISIBLE);
        }
    }

    public void setPuzzle(PuzzleLayout puzzle) {
        this.puzzle = puzzle;
        shadowView.setPuzzle(puzzle);
    }

    public void setShadowVisibility(int visibility){
        shadowView.setVisibility(visibility);
    }

    @Override
    public void removeAllViews() {
        if(container!=null){
            container.removeAllViews();
        }
    }

    /**
     * bgImage is null afterwards, so setBgBitmap must not be called on this instance again.
     */
    public void release(){
        BitmapUtils.recycleImageView(bgImage);
        bgImage = null;
    }
}
