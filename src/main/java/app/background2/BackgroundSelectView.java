/*
 * A background picker panel that switches between a row of twelve category buttons and one shared
 * horizontal list showing the items of the chosen category. A button click builds that category's
 * adapter on first use, marks the current selection in it, puts it in the RecyclerView and
 * animates the list in while the button row is hidden; returnToTypes animates back. The
 * selectedRes field is shared by every list: a tap in any image list replaces it and is passed to
 * the item listener, a blur tap clears it, and each list works out its highlight from it each time
 * it is shown. release() releases and drops every built adapter, so the next show builds a fresh
 * one.
 */
package app.background2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BgAdapter;
import app.adapter.BlurAdapter;
import app.background.BackgroundRegistry;
import app.background.BackgroundType;
import app.background.CollageItem;
import config.FeatureFlags;
import app.layout.builder.PuzzleLayout;
import model.AssetItem;
import app.util.ScreenUtils;
import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.application.CollageQuickApplication;
import com.welvenex.eidstorymaker.view.CollageOperationView;
import com.welvenex.lib.instatextview.utils.SelectorImageView;

/**
 * Builds its whole view tree in the constructor, so the buttons, the list and the registry are
 * ready before any click can arrive.
 */
public class BackgroundSelectView extends FrameLayout {

    /**
     * Panel with the category buttons; showTypeLayout and showBgLayout keep exactly one of this
     * and bgSelectLayout visible.
     */
    private View bgSelectTypeLayout;
    /**
     * Panel holding the item RecyclerView, made visible by showBgLayout whenever a category is
     * opened.
     */
    private View bgSelectLayout;
    /**
     * One button per category, each wired in initViews to its own show method and given a fixed
     * icon path there.
     */
    private SelectorImageView colorButton;
    private SelectorImageView blurButton;
    private SelectorImageView tileButton;
    private SelectorImageView textureButton;
    private SelectorImageView watercolorButton;
    private SelectorImageView loveButton;
    private SelectorImageView kimoButton;
    private SelectorImageView rushButton;
    private SelectorImageView triangleButton;
    private SelectorImageView mouthButton;
    private SelectorImageView halloweenButton;
    private SelectorImageView christmasButton;
    /**
     * Labels under the buttons; their only setup in this class is the application-wide regular
     * typeface.
     */
    private TextView colorText;
    private TextView blurText;
    private TextView tileText;
    private TextView textureText;
    private TextView watercolorText;
    private TextView loveText;
    private TextView kimoText;
    private TextView rushText;
    private TextView triangleText;
    private TextView mouthText;
    private TextView halloweenText;
    private TextView christmasText;

    /**
     * A single list reused by every category, so only its adapter is swapped; scroll position and
     * layout manager are shared.
     */
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Registry singleton used to map a selected item back to its position in a category; several
     * click handlers also use it to look up the tapped item.
     */
    private BackgroundRegistry resManager;

    /**
     * Blur options use their own adapter type, which gets its selection through a static index
     * instead of a per-adapter position.
     */
    private BlurAdapter blurAdapter;
    /**
     * Each category adapter stays null until its list is first opened and becomes null again after
     * release().
     */
    private BgAdapter colorAdapter;
    private BgAdapter textureAdapter;
    private BgAdapter watercolorAdapter;
    private BgAdapter loveAdapter;
    private BgAdapter kimoAdapter;
    private BgAdapter rushAdapter;
    private BgAdapter triangleAdapter;
    private BgAdapter mouthAdapter;
    private BgAdapter tileAdapter;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the view; it runs
     * the deferred resize and scroll-hint tasks.
     */
    private Handler handler = new Handler();
    private BgAdapter halloweenAdapter;
    private BgAdapter christmasAdapter;

    /**
     * Each listener field is optional and null-checked wherever it is used.
     */
    private OnShowListener showListener;
    private OnItemSelectListener itemClickListener;
    private BlurAdapter.BlurClickListener clickBlurListener;
    private CollageOperationView.CollageLoadingListener loadingListener;

    /**
     * May be null; only the blur adapter reads it, to get the background source.
     */
    private PuzzleLayout puzzleLayout;
    // The scroll hint on the bottom bar is shown only once per process
    private static boolean scrollHintPending = true;
    /**
     * Stays null on screens wider than 820 dp, which turns the scroll hint in onSizeChanged off.
     */
    private HorizontalScrollView bottomBarScroll;

    /**
     * Current selection across all categories; null when nothing is picked or after a blur option
     * was tapped.
     */
    private CollageItem selectedRes;

    /**
     * puzzleLayout is stored before initViews, but it is only read later, when the blur list is
     * first built.
     */
    public BackgroundSelectView(Context context, PuzzleLayout puzzleLayout) {
        super(context);
        this.puzzleLayout = puzzleLayout;
        initViews();
    }

    /**
     * Unlike the image lists, the blur list does not take its highlight from a registry position:
     * it only clears the shared static index when the selection is some non-image background.
     */
    private void showBlurList() {
        if (blurAdapter == null) {
            // loadingListener is captured once, when the blur adapter is built. Calling
            // setLoadingListener after the blur list was first shown does not reach this adapter
            // until release() forces a rebuild. puzzleLayout may be null, and then the adapter gets a
            // null background source.
            blurAdapter = puzzleLayout != null ? new BlurAdapter(getContext(), puzzleLayout.getBackgroundSource(), loadingListener) :
                    new BlurAdapter(getContext(), null, loadingListener);
            // A blur pick clears selectedRes, so reopening any image category afterwards
            // highlights nothing in it.
            blurAdapter.setBlurClickListener(new BlurAdapter.BlurClickListener() {
                @Override
                public void onBlurClick(Uri backgroundUri) {
                    selectedRes = null;
                    if (clickBlurListener != null) {
                        clickBlurListener.onBlurClick(backgroundUri);
                    }
                }
            });
        }

        // Listeners are told about the show before the adapter swap and the panel animation
        // happen.
        if (showListener != null) {
            showListener.onShow();
        }
        // Example: if a COLOR item is selected, the blur index becomes -1 and no blur item is
        // marked; if selectedRes is null or of type IMAGE, the index is left as it was.
        if (selectedRes != null && selectedRes.getType() != BackgroundType.IMAGE) {
            BlurAdapter.setSelectedIndex(-1);
        }

        // Setting the adapter replaces whatever category list was showing before.
        recyclerView.setAdapter(blurAdapter);
        showBgLayout();
    }

    /**
     * Same build, highlight, swap and show steps as the other image categories, for CHRISTMAS
     * items.
     */
    private void showChristmasList() {
        if (christmasAdapter == null) {
            christmasAdapter = new BgAdapter(getContext(), BackgroundType.CHRISTMAS);
            // The adapter position is mapped back to a registry item of the same type, and the
            // result is cast to CollageItem, which throws ClassCastException for any other
            // AssetItem.
            christmasAdapter.setOnItemClickListener((parent, view, position, id) -> {
                AssetItem res = BackgroundRegistry.getInstance(getContext()).getItemOf(position, BackgroundType.CHRISTMAS);
                // Writes the tapped position and item name to standard output.
                System.out.println("CHRI== " + position + "  " + res.getName());
                // Without an item listener the tap has no effect here: selectedRes is not updated
                // either.
                if (itemClickListener != null) {
                    CollageItem collageRes = (CollageItem) res;
                    selectedRes = collageRes;
                    itemClickListener.onItemSelected(collageRes);
                }
            });
        }

        if (showListener != null) {
            showListener.onShow();
        }

        // -1 marks nothing. Example: with a COLOR item selected at registry index 3, this list
        // gets -1 and the colour list gets 3 when shown.
        int selectedIndex = -1;
        if (selectedRes != null && selectedRes.getType() == BackgroundType.CHRISTMAS) {
            selectedIndex = resManager.indexOf(selectedRes, BackgroundType.CHRISTMAS);
        }
        christmasAdapter.setSelectedPosition(selectedIndex);

        // The highlight is set before the adapter is attached, so the list draws with the right
        // item marked.
        recyclerView.setAdapter(christmasAdapter);
        showBgLayout();
    }

    /**
     * Builds the colour adapter on first use; later calls reuse it and only refresh its highlight.
     */
    private void showColorList() {
        if (colorAdapter == null) {
            colorAdapter = new BgAdapter(getContext(), BackgroundType.COLOR);
            // The tapped item is looked up through BackgroundRegistry.getInstance at click time
            // rather than through the resManager field.
            colorAdapter.setOnItemClickListener((parent, view, position, id) -> {
                AssetItem res = BackgroundRegistry.getInstance(getContext()).getItemOf(position, BackgroundType.COLOR);
                if (itemClickListener != null) {
                    CollageItem collageRes = (CollageItem) res;
                    // selectedRes is stored before the listener runs, so a listener that reopens a
                    // list already sees the new selection.
                    selectedRes = collageRes;
                    itemClickListener.onItemSelected(collageRes);
                }
            });
        }

        if (showListener != null) {
            showListener.onShow();
        }

        // The highlight is recomputed on every show, so a selection changed elsewhere or through
        // setSelectRes appears here on the next open.
        int selectedIndex = -1;
        if (selectedRes != null && selectedRes.getType() == BackgroundType.COLOR) {
            selectedIndex = resManager.indexOf(selectedRes, BackgroundType.COLOR);
        }
        colorAdapter.setSelectedPosition(selectedIndex);

        recyclerView.setAdapter(colorAdapter);
        showBgLayout();
    }

    /**
     * Same pattern for HALLOWEEN items, including the standard-output trace on each tap.
     */
    private void showHalloweenList() {
        if (halloweenAdapter == null) {
            halloweenAdapter = new BgAdapter(getContext(), BackgroundType.HALLOWEEN);
            halloweenAdapter.setOnItemClickListener((parent, view, position, id) -> {
                // Position to item lookup for the HALLOWEEN type; the cast to CollageItem follows
                // the same rule as in the other lists.
                AssetItem res = BackgroundRegistry.getInstance(getContext()).getItemOf(position, BackgroundType.HALLOWEEN);
                System.out.println("HALL== " + position + "  " + res.getName());
                if (itemClickListener != null) {
                    CollageItem collageRes = (CollageItem) res;
                    selectedRes = collageRes;
                    itemClickListener.onItemSelected(collageRes);
                }
            });
        }

        if (showListener != null) {
            showListener.onShow();
        }

        // A selection of any other type leaves -1, so no Halloween item is marked.
        int selectedIndex = -1;
        if (selectedRes != null && selectedRes.getType() == BackgroundType.HALLOWEEN) {
            selectedIndex = resManager.indexOf(selectedRes, BackgroundType.HALLOWEEN);
        }
        halloweenAdapter.setSelectedPosition(selectedIndex);

        recyclerView.setAdapter(halloweenAdapter);
        showBgLayout();
    }

    /**
     * Same pattern for KIMO items; taps are resolved through the resManager field.
     */
    private void showKimoList() {
        if (kimoAdapter == null) {
            kimoAdapter = new BgAdapter(getContext(), BackgroundType.KIMO);
            kimoAdapter.setOnItemClickListener((parent, view, position, id) -> {
                AssetItem res = resManager.getItemOf(position, BackgroundType.KIMO);
                if (itemClickListener != null) {
                    CollageItem collageRes = (CollageItem) res;
                    selectedRes = collageRes;
                    itemClickListener.onItemSelected(collageRes);
                }
            });
        }

        if (showListener != null) {
            showListener.onShow();
        }

        // indexOf is only asked when the selection is of this type, so it never searches a list
        // for a foreign item.
        int selectedIndex = -1;
        if (selectedRes != null && selectedRes.getType() == BackgroundType.KIMO) {
            selectedIndex = resManager.indexOf(selectedRes, BackgroundType.KIMO);
        }
        kimoAdapter.setSelectedPosition(selectedIndex);

        recyclerView.setAdapter(kimoAdapter);
        showBgLayout();
    }

    /**
     * Same pattern for LOVE items, resolved through resManager.
     */
    private void showLoveList() {
        if (loveAdapter == null) {
            loveAdapter = new BgAdapter(getContext(), BackgroundType.LOVE);
            loveAdapter.setOnItemClickListener((parent, view, position, id) -> {
                AssetItem res = resManager.getItemOf(position, BackgroundType.LOVE);
                if (itemClickListener != null) {
                    CollageItem collageRes = (CollageItem) res;
                    selectedRes = collageRes;
                    itemClickListener.onItemSelected(collageRes);
                }
            });
        }

        if (showListener != null) {
            showListener.onShow();
        }

        // A selection from another category gives -1 here.
        int selectedIndex = -1;
        if (selectedRes != null && selectedRes.getType() == BackgroundType.LOVE) {
            selectedIndex = resManager.indexOf(selectedRes, BackgroundType.LOVE);
        }
        loveAdapter.setSelectedPosition(selectedIndex);

        recyclerView.setAdapter(loveAdapter);
        showBgLayout();
    }

    /**
     * Same pattern for MOUTH items; taps go through BackgroundRegistry.getInstance rather than
     * resManager.
     */
    private void showMouthList() {
        if (mouthAdapter == null) {
            mouthAdapter = new BgAdapter(getContext(), BackgroundType.MOUTH);
            mouthAdapter.setOnItemClickListener((parent, view, position, id) -> {
                AssetItem res = BackgroundRegistry.getInstance(getContext()).getItemOf(position, BackgroundType.MOUTH);
                if (itemClickListener != null) {
                    CollageItem collageRes = (CollageItem) res;
                    selectedRes = collageRes;
                    itemClickListener.onItemSelected(collageRes);
                }
            });
        }

        if (showListener != null) {
            showListener.onShow();
        }

        // A selection from another category gives -1 here.
        int selectedIndex = -1;
        if (selectedRes != null && selectedRes.getType() == BackgroundType.MOUTH) {
            selectedIndex = resManager.indexOf(selectedRes, BackgroundType.MOUTH);
        }
        mouthAdapter.setSelectedPosition(selectedIndex);

        recyclerView.setAdapter(mouthAdapter);
        showBgLayout();
    }

    /**
     * Same pattern for RUSH items, resolved through resManager.
     */
    private void showRushList() {
        if (rushAdapter == null) {
            rushAdapter = new BgAdapter(getContext(), BackgroundType.RUSH);
            rushAdapter.setOnItemClickListener((parent, view, position, id) -> {
                AssetItem res = resManager.getItemOf(position, BackgroundType.RUSH);
                if (itemClickListener != null) {
                    CollageItem collageRes = (CollageItem) res;
                    selectedRes = collageRes;
                    itemClickListener.onItemSelected(collageRes);
                }
            });
        }

        if (showListener != null) {
            showListener.onShow();
        }

        // A selection from another category gives -1 here.
        int selectedIndex = -1;
        if (selectedRes != null && selectedRes.getType() == BackgroundType.RUSH) {
            selectedIndex = resManager.indexOf(selectedRes, BackgroundType.RUSH);
        }
        rushAdapter.setSelectedPosition(selectedIndex);

        recyclerView.setAdapter(rushAdapter);
        showBgLayout();
    }

    /**
     * Same pattern for TEXTURE items, resolved through resManager.
     */
    private void showTextureList() {
        if (textureAdapter == null) {
            textureAdapter = new BgAdapter(getContext(), BackgroundType.TEXTURE);
            textureAdapter.setOnItemClickListener((parent, view, position, id) -> {
                AssetItem res = resManager.getItemOf(position, BackgroundType.TEXTURE);
                if (itemClickListener != null) {
                    CollageItem collageRes = (CollageItem) res;
                    selectedRes = collageRes;
                    itemClickListener.onItemSelected(collageRes);
                }
            });
        }

        if (showListener != null) {
            showListener.onShow();
        }

        // A selection from another category gives -1 here.
        int selectedIndex = -1;
        if (selectedRes != null && selectedRes.getType() == BackgroundType.TEXTURE) {
            selectedIndex = resManager.indexOf(selectedRes, BackgroundType.TEXTURE);
        }
        textureAdapter.setSelectedPosition(selectedIndex);

        recyclerView.setAdapter(textureAdapter);
        showBgLayout();
    }

    /**
     * Same pattern for TILE items, resolved through resManager.
     */
    private void showTileList() {
        if (tileAdapter == null) {
            tileAdapter = new BgAdapter(getContext(), BackgroundType.TILE);
            tileAdapter.setOnItemClickListener((parent, view, position, id) -> {
                AssetItem res = resManager.getItemOf(position, BackgroundType.TILE);
                if (itemClickListener != null) {
                    CollageItem collageRes = (CollageItem) res;
                    selectedRes = collageRes;
                    itemClickListener.onItemSelected(collageRes);
                }
            });
        }

        if (showListener != null) {
            showListener.onShow();
        }

        // A selection from another category gives -1 here.
        int selectedIndex = -1;
        if (selectedRes != null && selectedRes.getType() == BackgroundType.TILE) {
            selectedIndex = resManager.indexOf(selectedRes, BackgroundType.TILE);
        }
        tileAdapter.setSelectedPosition(selectedIndex);

        recyclerView.setAdapter(tileAdapter);
        showBgLayout();
    }

    /**
     * Same pattern for TRIANGLE items, resolved through resManager.
     */
    private void showTriangleList() {
        if (triangleAdapter == null) {
            triangleAdapter = new BgAdapter(getContext(), BackgroundType.TRIANGLE);
            triangleAdapter.setOnItemClickListener((parent, view, position, id) -> {
                AssetItem res = resManager.getItemOf(position, BackgroundType.TRIANGLE);
                if (itemClickListener != null) {
                    CollageItem collageRes = (CollageItem) res;
                    selectedRes = collageRes;
                    itemClickListener.onItemSelected(collageRes);
                }
            });
        }

        if (showListener != null) {
            showListener.onShow();
        }

        // A selection from another category gives -1 here.
        int selectedIndex = -1;
        if (selectedRes != null && selectedRes.getType() == BackgroundType.TRIANGLE) {
            selectedIndex = resManager.indexOf(selectedRes, BackgroundType.TRIANGLE);
        }
        triangleAdapter.setSelectedPosition(selectedIndex);

        recyclerView.setAdapter(triangleAdapter);
        showBgLayout();
    }

    /**
     * Same pattern for WATERCOLOR items, resolved through resManager.
     */
    private void showWatercolorList() {
        if (watercolorAdapter == null) {
            watercolorAdapter = new BgAdapter(getContext(), BackgroundType.WATERCOLOR);
            watercolorAdapter.setOnItemClickListener((parent, view, position, id) -> {
                AssetItem res = resManager.getItemOf(position, BackgroundType.WATERCOLOR);
                if (itemClickListener != null) {
                    CollageItem collageRes = (CollageItem) res;
                    selectedRes = collageRes;
                    itemClickListener.onItemSelected(collageRes);
                }
            });
        }

        if (showListener != null) {
            showListener.onShow();
        }

        // A selection from another category gives -1 here.
        int selectedIndex = -1;
        if (selectedRes != null && selectedRes.getType() == BackgroundType.WATERCOLOR) {
            selectedIndex = resManager.indexOf(selectedRes, BackgroundType.WATERCOLOR);
        }
        watercolorAdapter.setSelectedPosition(selectedIndex);

        recyclerView.setAdapter(watercolorAdapter);
        showBgLayout();
    }

    /**
     * Sets up the whole panel in order: inflate, bind buttons and icons, labels, click routing,
     * the horizontal list, the registry, then width rules.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflated children become children of this FrameLayout, which
        // is why the findViewById calls on this view find them.
        inflater.inflate(R.layout.view_bg_image_list, this, true);

        bgSelectTypeLayout = findViewById(R.id.bg_select_type_ll);
        bgSelectLayout = findViewById(R.id.bg_select_layout);

        colorButton = (SelectorImageView) findViewById(R.id.btn_color_bg);
        blurButton = (SelectorImageView) findViewById(R.id.btn_blur_bg);
        tileButton = (SelectorImageView) findViewById(R.id.btn_tile_bg);
        textureButton = (SelectorImageView) findViewById(R.id.btn_texture_bg);
        watercolorButton = (SelectorImageView) findViewById(R.id.btn_watercolor_bg);
        loveButton = (SelectorImageView) findViewById(R.id.btn_love_bg);
        kimoButton = (SelectorImageView) findViewById(R.id.btn_kimo_bg);
        rushButton = (SelectorImageView) findViewById(R.id.btn_rush_bg);
        triangleButton = (SelectorImageView) findViewById(R.id.btn_triangle_bg);
        mouthButton = (SelectorImageView) findViewById(R.id.btn_mouth_bg);
        halloweenButton = (SelectorImageView) findViewById(R.id.btn_halloween_bg);
        christmasButton = (SelectorImageView) findViewById(R.id.btn_christmas_bg);

        // The normal and pressed image paths are the same for every button, so pressing changes no
        // icon.
        colorButton.setImgPath("bg_icons/img_color.png");
        colorButton.setImgPressedPath("bg_icons/img_color.png");
        blurButton.setImgPath("bg_icons/img_blur.png");
        blurButton.setImgPressedPath("bg_icons/img_blur.png");
        tileButton.setImgPath("bg_icons/img_pattern.png");
        tileButton.setImgPressedPath("bg_icons/img_pattern.png");
        textureButton.setImgPath("bg_icons/img_texture.png");
        textureButton.setImgPressedPath("bg_icons/img_texture.png");
        watercolorButton.setImgPath("bg_icons/img_watercolor.png");
        watercolorButton.setImgPressedPath("bg_icons/img_watercolor.png");
        loveButton.setImgPath("bg_icons/img_love.png");
        loveButton.setImgPressedPath("bg_icons/img_love.png");
        kimoButton.setImgPath("bg_icons/img_kimo.png");
        kimoButton.setImgPressedPath("bg_icons/img_kimo.png");
        rushButton.setImgPath("bg_icons/img_rush.png");
        rushButton.setImgPressedPath("bg_icons/img_rush.png");
        triangleButton.setImgPath("bg_icons/img_triangle.png");
        triangleButton.setImgPressedPath("bg_icons/img_triangle.png");
        mouthButton.setImgPath("bg_icons/img_mouth.png");
        mouthButton.setImgPressedPath("bg_icons/img_mouth.png");
        halloweenButton.setImgPath("bg_icons/img_halloween.png");
        halloweenButton.setImgPressedPath("bg_icons/img_halloween.png");
        christmasButton.setImgPath("bg_icons/img_christmas.png");
        christmasButton.setImgPressedPath("bg_icons/img_christmas.png");
        // Images are loaded only after both paths of each button are set.
        colorButton.loadImage();
        blurButton.loadImage();
        tileButton.loadImage();
        textureButton.loadImage();
        watercolorButton.loadImage();
        loveButton.loadImage();
        kimoButton.loadImage();
        rushButton.loadImage();
        triangleButton.loadImage();
        mouthButton.loadImage();
        halloweenButton.loadImage();
        christmasButton.loadImage();

        colorText = (TextView) findViewById(R.id.btn_color_text);
        blurText = (TextView) findViewById(R.id.btn_blur_text);
        tileText = (TextView) findViewById(R.id.btn_tile_text);
        textureText = (TextView) findViewById(R.id.btn_texture_text);
        watercolorText = (TextView) findViewById(R.id.btn_watercolor_text);
        loveText = (TextView) findViewById(R.id.btn_love_text);
        kimoText = (TextView) findViewById(R.id.btn_kimo_text);
        rushText = (TextView) findViewById(R.id.btn_rush_text);
        triangleText = (TextView) findViewById(R.id.btn_triangle_text);
        mouthText = (TextView) findViewById(R.id.btn_mouth_text);
        halloweenText = (TextView) findViewById(R.id.btn_halloween_text);
        christmasText = (TextView) findViewById(R.id.btn_christmas_text);

        // All twelve labels share the typeface held in a static field of the application class.
        colorText.setTypeface(CollageQuickApplication.regularTypeface);
        blurText.setTypeface(CollageQuickApplication.regularTypeface);
        tileText.setTypeface(CollageQuickApplication.regularTypeface);
        textureText.setTypeface(CollageQuickApplication.regularTypeface);
        watercolorText.setTypeface(CollageQuickApplication.regularTypeface);
        loveText.setTypeface(CollageQuickApplication.regularTypeface);
        kimoText.setTypeface(CollageQuickApplication.regularTypeface);
        rushText.setTypeface(CollageQuickApplication.regularTypeface);
        triangleText.setTypeface(CollageQuickApplication.regularTypeface);
        mouthText.setTypeface(CollageQuickApplication.regularTypeface);
        halloweenText.setTypeface(CollageQuickApplication.regularTypeface);
        christmasText.setTypeface(CollageQuickApplication.regularTypeface);

        // Each button simply opens its category; all the state handling is in the show methods.
        colorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorList();
            }
        });
        blurButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBlurList();
            }
        });
        tileButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTileList();
            }
        });
        textureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextureList();
            }
        });

        watercolorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showWatercolorList();
            }
        });

        loveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoveList();
            }
        });

        kimoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showKimoList();
            }
        });

        rushButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRushList();
            }
        });

        triangleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTriangleList();
            }
        });

        mouthButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMouthList();
            }
        });

        halloweenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHalloweenList();
            }
        });

        christmasButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showChristmasList();
            }
        });

        // The list scrolls horizontally, matching the bottom-bar layout of the type row.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // Assigned after the click handlers are set up, but taps can only arrive once the
        // constructor has returned, so the show methods always find it set.
        resManager = BackgroundRegistry.getInstance(getContext());

        // Example: a 1024 dp wide screen stretches the type row to the full screen width and keeps
        // no scroll view; a 600 dp screen finds the scroll view so the hint can run.
        if (ScreenUtils.getScreenWidthDp(getContext()) > 820) {
            // LayoutParams here is the FrameLayout type inherited by this class: full screen width
            // in pixels, parent height.
            LayoutParams params = new LayoutParams(ScreenUtils.getScreenWidth(getContext()), LayoutParams.MATCH_PARENT);
            View bgSelectType = findViewById(R.id.bg_select_type_ll);
            // The minimum width is set as well as the layout width, so the row cannot be measured
            // narrower than the screen.
            bgSelectType.setMinimumWidth(ScreenUtils.getScreenWidth(getContext()));
            bgSelectType.setLayoutParams(params);
        } else {
            bottomBarScroll = (HorizontalScrollView) findViewById(R.id.bottom_bar_scroll);
        }
    }

    /**
     * Clears any running animation on both panels before animating the type row in and hiding the
     * list.
     */
    private void showTypeLayout() {
        Animation showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.gallery_anim);
        bgSelectLayout.clearAnimation();
        bgSelectTypeLayout.clearAnimation();
        // setAnimation only attaches the animation; it plays when the now visible row is next
        // drawn.
        bgSelectTypeLayout.setAnimation(showAnim);
        bgSelectLayout.setVisibility(GONE);
        bgSelectTypeLayout.setVisibility(VISIBLE);
    }

    /**
     * Mirror of showTypeLayout: the list panel animates in and the type row is hidden.
     */
    private void showBgLayout() {
        Animation showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.gallery_anim);
        bgSelectLayout.clearAnimation();
        bgSelectLayout.setAnimation(showAnim);
        bgSelectTypeLayout.clearAnimation();
        bgSelectLayout.setVisibility(VISIBLE);
        bgSelectTypeLayout.setVisibility(GONE);
    }

    /**
     * Each built adapter is released and its field set to null, so a later show builds a new
     * adapter; for the blur list that also picks up the current loadingListener and background
     * source.
     */
    public void release() {
        if (blurAdapter != null) {
            blurAdapter.release();
            blurAdapter = null;
        }
        if (tileAdapter != null) {
            tileAdapter.release();
            tileAdapter = null;
        }
        if (colorAdapter != null) {
            colorAdapter.release();
            colorAdapter = null;
        }
        if (textureAdapter != null) {
            textureAdapter.release();
            textureAdapter = null;
        }
        if (watercolorAdapter != null) {
            watercolorAdapter.release();
            watercolorAdapter = null;
        }
        if (loveAdapter != null) {
            loveAdapter.release();
            loveAdapter = null;
        }
        if (kimoAdapter != null) {
            kimoAdapter.release();
            kimoAdapter = null;
        }
        if (rushAdapter != null) {
            rushAdapter.release();
            rushAdapter = null;
        }
        if (triangleAdapter != null) {
            triangleAdapter.release();
            triangleAdapter = null;
        }
        if (mouthAdapter != null) {
            mouthAdapter.release();
            mouthAdapter = null;
        }
        if (halloweenAdapter != null) {
            halloweenAdapter.release();
            halloweenAdapter = null;
        }
        if (christmasAdapter != null) {
            christmasAdapter.release();
            christmasAdapter = null;
        }

        // Frees the icons of all twelve buttons loaded in initViews.
        blurButton.recycleImage();
        tileButton.recycleImage();
        colorButton.recycleImage();
        textureButton.recycleImage();
        watercolorButton.recycleImage();
        loveButton.recycleImage();
        kimoButton.recycleImage();
        rushButton.recycleImage();
        triangleButton.recycleImage();
        mouthButton.recycleImage();
        halloweenButton.recycleImage();
        christmasButton.recycleImage();
    }

    /**
     * Public way back from an open list to the category buttons.
     */
    public void returnToTypes() {
        showTypeLayout();
    }

    /**
     * Read at tap time, so it can be replaced while a list is open; null makes taps do nothing,
     * not even update the selection.
     */
    public void setBgItemClickListener(OnItemSelectListener bgItemClickListener) {
        this.itemClickListener = bgItemClickListener;
    }

    /**
     * Also read at tap time; the selection is still cleared on a blur tap when this is null.
     */
    public void setClickBlurListener(BlurAdapter.BlurClickListener clickBlurListener) {
        this.clickBlurListener = clickBlurListener;
    }

    public void setLoadingListener(CollageOperationView.CollageLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * Called on every category open, before the list is swapped in.
     */
    public void setOnShowListListener(OnShowListener listener) {
        this.showListener = listener;
    }

    /**
     * Only changes the stored value; the open list is not redrawn, and the new highlight shows
     * when a category is next opened.
     */
    public void setSelectRes(CollageItem selectRes) {
        selectedRes = selectRes;
    }

    /**
     * Notified each time any category list is opened.
     */
    public interface OnShowListener {
        void onShow();
    }

    /**
     * Receives the item tapped in any image category, after selectedRes has been updated.
     */
    public interface OnItemSelectListener {
        void onItemSelected(CollageItem item);
    }

    /**
     * Handles two follow-ups to a size change: compact button sizing and the one-time scroll hint.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // In compact mode the type buttons are forced to 50 dp squares. The change is
        // posted rather than applied here, so the new layout params land after the current layout
        // pass instead of inside it. It runs again on every size change.
        if (FeatureFlags.isCompactLayout()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Example: at a density of 2.0, 50 dp gives 100 px for both width and height
                    // of each button.
                    int itemSize = ScreenUtils.dpToPx(getContext(), 50.0F);
                    // The cast requires each button to sit inside a LinearLayout; the same object
                    // is edited and set back so the change triggers a relayout.
                    LinearLayout.LayoutParams colorParams = (LinearLayout.LayoutParams) colorButton.getLayoutParams();
                    colorParams.width = itemSize;
                    colorParams.height = itemSize;
                    colorButton.setLayoutParams(colorParams);

                    LinearLayout.LayoutParams blurParams = (LinearLayout.LayoutParams) blurButton.getLayoutParams();
                    blurParams.width = itemSize;
                    blurParams.height = itemSize;
                    blurButton.setLayoutParams(blurParams);

                    LinearLayout.LayoutParams tileParams = (LinearLayout.LayoutParams) tileButton.getLayoutParams();
                    tileParams.width = itemSize;
                    tileParams.height = itemSize;
                    tileButton.setLayoutParams(tileParams);

                    LinearLayout.LayoutParams textureParams = (LinearLayout.LayoutParams) textureButton.getLayoutParams();
                    textureParams.width = itemSize;
                    textureParams.height = itemSize;
                    textureButton.setLayoutParams(textureParams);

                    LinearLayout.LayoutParams watercolorParams = (LinearLayout.LayoutParams) watercolorButton.getLayoutParams();
                    watercolorParams.width = itemSize;
                    watercolorParams.height = itemSize;
                    watercolorButton.setLayoutParams(watercolorParams);

                    LinearLayout.LayoutParams loveParams = (LinearLayout.LayoutParams) loveButton.getLayoutParams();
                    loveParams.width = itemSize;
                    loveParams.height = itemSize;
                    loveButton.setLayoutParams(loveParams);

                    LinearLayout.LayoutParams kimoParams = (LinearLayout.LayoutParams) kimoButton.getLayoutParams();
                    kimoParams.width = itemSize;
                    kimoParams.height = itemSize;
                    kimoButton.setLayoutParams(kimoParams);

                    LinearLayout.LayoutParams rushParams = (LinearLayout.LayoutParams) rushButton.getLayoutParams();
                    rushParams.width = itemSize;
                    rushParams.height = itemSize;
                    rushButton.setLayoutParams(rushParams);

                    LinearLayout.LayoutParams triangleParams = (LinearLayout.LayoutParams) triangleButton.getLayoutParams();
                    triangleParams.width = itemSize;
                    triangleParams.height = itemSize;
                    triangleButton.setLayoutParams(triangleParams);

                    LinearLayout.LayoutParams mouthParams = (LinearLayout.LayoutParams) mouthButton.getLayoutParams();
                    mouthParams.width = itemSize;
                    mouthParams.height = itemSize;
                    mouthButton.setLayoutParams(mouthParams);

                    LinearLayout.LayoutParams halloweenParams = (LinearLayout.LayoutParams) halloweenButton.getLayoutParams();
                    halloweenParams.width = itemSize;
                    halloweenParams.height = itemSize;
                    halloweenButton.setLayoutParams(halloweenParams);

                    LinearLayout.LayoutParams christmasParams = (LinearLayout.LayoutParams) christmasButton.getLayoutParams();
                    christmasParams.width = itemSize;
                    christmasParams.height = itemSize;
                    christmasButton.setLayoutParams(christmasParams);
                }
            });
        }

        // Scroll the bottom bar forth and back once to hint that it is scrollable
        if (scrollHintPending && bottomBarScroll != null) {
            // The flag is static and cleared before posting, so a second instance or a later size
            // change does not run the hint again.
            scrollHintPending = false;
            // After one second the bar scrolls right by 820 dp in pixels; at a density of 2.0 that
            // is 1640 px, limited by smoothScrollBy to the scroll range.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomBarScroll.smoothScrollBy(ScreenUtils.dpToPx(getContext(), 820.0F), 0);
                }
            }, 1000);
            // At 2.3 seconds, 1.3 seconds after the first scroll, the same distance back; example:
            // if the first scroll stopped at 300 px, this one stops at 0, the start.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomBarScroll.smoothScrollBy(-ScreenUtils.dpToPx(getContext(), 820.0F), 0);
                }
            }, 2300);
        }
    }
}
