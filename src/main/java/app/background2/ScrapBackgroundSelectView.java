/*
 * Every category except blur and photo shares one path: its button calls a show method that lazily
 * builds a BgAdapter over BackgroundRegistry items of one BackgroundType, fires onPrepareList,
 * masks the row matching selectedRes and then attaches the adapter. A tap stores the item in
 * selectedRes and passes it to BgItemClickListener, so the next opening of that category masks it
 * again. The blur list uses a BgImageAdapter over the photo Uris, and the photo button only
 * reports PHOTO. releaseAdapters frees every list and icon, and onSizeChanged resizes the buttons
 * under the compact flag and runs a one-time scroll hint.
 */
package app.background2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BgAdapter;
import app.adapter.BgImageAdapter;
import app.adapter.BlurAdapter;
import app.background.BackgroundRegistry;
import app.background.BackgroundType;
import app.background.CollageItem;
import config.FeatureFlags;
import model.AssetItem;
import app.util.ScreenUtils;

import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.application.CollageQuickApplication;
import com.welvenex.eidstorymaker.view.CollageOperationView;
import com.welvenex.lib.instatextview.utils.SelectorImageView;

import java.util.List;

/**
 * A bottom panel with two states: a row of category buttons, and a horizontal list of backgrounds
 * for the chosen category. Choosing a category swaps the list's adapter and slides the list in;
 * backToTypeSelector returns to the row.
 */
public class ScrapBackgroundSelectView extends FrameLayout {
  private BlurAdapter.BlurClickListener clickBlurListener;
  private BgItemClickListener bgItemClickListener;
  /**
   * Set at the end of initViews and read by the item handlers and by every show method.
   */
  private BackgroundRegistry resourceManager;
  private OnShowListListener onShowListener;

  /**
   * One adapter per category. Each is null until its list first opens, and null again after
   * releaseAdapters. A built adapter keeps its holders and its highlight while other lists are
   * shown.
   */
  private BgAdapter textureAdapter;
  private BgAdapter colorAdapter;
  private BgAdapter tileAdapter;

  /**
   * These follow the same lifecycle as the three above; each show method handles only its own
   * field.
   */
  private BgAdapter watercolorAdapter;
  private BgAdapter triangleAdapter;
  private BgAdapter rushAdapter;
  private BgAdapter loveAdapter;
  private BgAdapter kimoAdapter;
  private BgAdapter halloweenAdapter;
  private BgAdapter christmasAdapter;

  private CollageOperationView.CollageLoadingListener loadingListener;
  private ScrapBgImageListener scrapBgImageListener;

  /**
   * Category buttons, all found in initViews; every one except photoBgButton opens a list.
   */
  private SelectorImageView colorBgButton;
  private SelectorImageView blurBgButton;
  private SelectorImageView tileBgButton;
  private SelectorImageView photoBgButton;
  private SelectorImageView textureBgButton;

  /**
   * Labels under the buttons; only their typeface is set here.
   */
  private TextView colorBgText;
  private TextView blurBgText;
  private TextView tileBgText;
  private TextView photoBgText;
  private TextView textureBgText;

  private SelectorImageView watercolorBgButton;
  private SelectorImageView loveBgButton;
  private SelectorImageView kimoBgButton;
  private SelectorImageView rushBgButton;
  private SelectorImageView triangleBgButton;
  private SelectorImageView halloweenBgButton;
  private SelectorImageView christmasBgButton;

  private TextView watercolorBgText;
  private TextView loveBgText;
  private TextView kimoBgText;
  private TextView rushBgText;
  private TextView triangleBgText;
  private TextView halloweenBgText;
  private TextView christmasBgText;

  /**
   * bgSelectTypeLayout holds the category row and bgSelectLayout holds the list. After any show
   * call, exactly one of them is visible.
   */
  private View bgSelectTypeLayout;
  private View bgSelectLayout;
  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  /**
   * Kept as passed, not copied; the blur adapter is built from it on first use.
   */
  private List<Uri> imageUris;

  /**
   * PHOTO is the only type passed out, by the photo button, which opens no list of its own.
   */
  public enum BgType {
    PHOTO
  }



  /**
   * A no-argument Handler binds to the looper of the constructing thread, so this view must be
   * created on a thread with a looper, normally the UI thread. Both the resize and the scroll hint
   * run through it.
   */
  private Handler handler = new Handler();
  private HorizontalScrollView bottomBarScroll;
  // The bottom bar is scrolled forth and back once to hint that it scrolls.
  private static boolean needsInitialScroll = true;

  /**
   * Called after the blur click has reset selectedRes.
   */
  private BgImageAdapter.BgImageClickListener blurOnItemClickListener;

  private BgImageAdapter blurAdapter;

  /**
   * uris feeds only the blur list and may be null. initViews inflates the layout into this view
   * and wires every button before the constructor returns.
   */
  public ScrapBackgroundSelectView(Context context, List<Uri> uris) {
    super(context);
    this.imageUris = uris;
    initViews();
  }

  private void showBlurList() {

    // The adapter is built once and reused. With null imageUris it stays null, and the recycler
    // view is given no adapter, so the list shows empty.
    if (blurAdapter == null && imageUris != null) {
      blurAdapter = new BgImageAdapter(getContext(), imageUris);
      blurAdapter.setClickListener(new BgImageAdapter.BgImageClickListener() {
        @Override
        public void onItemClick(View view, int position) {
          // A blur click replaces selectedRes with the registry's first item. The IMAGE check in
          // showBlurList then decides whether the blur highlight survives the next time the list
          // is opened.
          selectedRes = (CollageItem) resourceManager.getItem(0);
          if (blurOnItemClickListener != null) {
            // The listener runs after selectedRes is replaced, so at that point it finds the
            // registry's first item there.
            blurOnItemClickListener.onItemClick(view, position);
          }
        }
      });
    }
    if (onShowListener != null) {
      onShowListener.onPrepareList();
    }
    // setSelectedPosition is called on the BgImageAdapter class, not on blurAdapter, so it runs
    // even when blurAdapter is null. It clears the highlight unless the current selection has type
    // IMAGE.
    if (selectedRes == null || selectedRes.getType() != BackgroundType.IMAGE) {
      BgImageAdapter.setSelectedPosition(-1);
    }
    // Swapping adapters on the one shared RecyclerView is what switches categories. Only one
    // category list exists at a time.
    recyclerView.setAdapter(blurAdapter);
    // This runs even when blurAdapter is null, so the list layout still replaces the category row.
    showBgSelector();

  }


  private void showTextureList() {
    // Created lazily on first open and kept until releaseAdapters nulls it. The click listener is
    // attached only at creation.
    if (textureAdapter == null) {
      // The adapter reads the registry itself; this view passes only the context and the type.
      textureAdapter = new BgAdapter(getContext(), BackgroundType.TEXTURE);
      textureAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

          // Looked up with this list's type, so the position names the same row that BgAdapter
          // bound from the registry.
          AssetItem item = resourceManager.getItemOf(position, BackgroundType.TEXTURE);
          // The selection is recorded only when a listener is set. Without one, clicks leave
          // selectedRes unchanged and nothing is reported.
          if (bgItemClickListener != null) {
            selectedRes = (CollageItem) item;
            bgItemClickListener.onBgItemSelected((CollageItem) item);
          }
        }
      });
    }
    // onPrepareList fires before the adapter is swapped and the list is shown, on every open, not
    // only the first.
    if (onShowListener != null) {
      onShowListener.onPrepareList();
    }
    // -1 means no highlighted item. A selection from another category never marks a position here,
    // because indexOf is only asked within this list's own type.
    int selectIndex = -1;
    if (selectedRes != null &&
        selectedRes.getType() == BackgroundType.TEXTURE) {
      selectIndex = resourceManager.indexOf(selectedRes, BackgroundType.TEXTURE);
    }
    textureAdapter.setSelectedPosition(selectIndex);
    recyclerView.setAdapter(textureAdapter);
    showBgSelector();
  }

  /**
   * Opens the TILE list. After a tile tap, selectedRes holds that item, so every other category
   * opens with no mask until a tap in that category.
   */
  private void showTileList() {
    if (tileAdapter == null) {
      tileAdapter = new BgAdapter(getContext(), BackgroundType.TILE);
      tileAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

          AssetItem item = resourceManager.getItemOf(position, BackgroundType.TILE);
          if (bgItemClickListener != null) {
            // The cast needs the TILE item to be a CollageItem; any other AssetItem type throws
            // ClassCastException on tap.
            selectedRes = (CollageItem) item;
            // Passes the same object that was just stored, so the listener and later openings
            // agree on the selection.
            bgItemClickListener.onBgItemSelected((CollageItem) item);
          }
        }
      });
    }
    if (onShowListener != null) {
      onShowListener.onPrepareList();
    }
    // Example: if selectedRes is a COLOR item, the type check fails and selectIndex stays -1.
    // setSelectedPosition(-1) then only redraws a row that this adapter highlighted before.
    int selectIndex = -1;
    if (selectedRes != null &&
        selectedRes.getType() == BackgroundType.TILE) {
      selectIndex = resourceManager.indexOf(selectedRes, BackgroundType.TILE);
    }
    // Set before setAdapter, so the first bind of each row already reads the new selection.
    tileAdapter.setSelectedPosition(selectIndex);
    recyclerView.setAdapter(tileAdapter);
    showBgSelector();
  }


  /**
   * Opens the COLOR list. Unlike most lists here, its tap handler gets the registry by getInstance
   * at tap time.
   */
  private void showColorList() {
    if (colorAdapter == null) {
      // COLOR items come from the same registry as the other lists, picked by type inside
      // BgAdapter.
      colorAdapter = new BgAdapter(getContext(), BackgroundType.COLOR);
      colorAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

          AssetItem item = BackgroundRegistry.getInstance(getContext()).getItemOf(position, BackgroundType.COLOR);
          if (bgItemClickListener != null) {
            selectedRes = (CollageItem) item;
            bgItemClickListener.onBgItemSelected((CollageItem) item);
          }
        }
      });
    }
    if (onShowListener != null) {
      onShowListener.onPrepareList();
    }
    // Example: opening COLOR after tapping a TILE item leaves selectIndex at -1, so no color row
    // is masked even though a background is chosen.
    int selectIndex = -1;
    if (selectedRes != null &&
        selectedRes.getType() == BackgroundType.COLOR) {
      selectIndex = resourceManager.indexOf(selectedRes, BackgroundType.COLOR);
    }
    colorAdapter.setSelectedPosition(selectIndex);
    recyclerView.setAdapter(colorAdapter);
    // Called last, so the list layout becomes visible with the new adapter already attached.
    showBgSelector();
  }

  /**
   * Opens the WATERCOLOR list; nothing of it is built or bound before this first opening.
   */
  private void showWatercolorList() {
    if (watercolorAdapter == null) {
      watercolorAdapter = new BgAdapter(getContext(), BackgroundType.WATERCOLOR);
      watercolorAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

          // The handler reads bgItemClickListener at tap time, so a listener set after this
          // adapter was built still applies.
          AssetItem item = resourceManager.getItemOf(position, BackgroundType.WATERCOLOR);
          if (bgItemClickListener != null) {
            selectedRes = (CollageItem) item;
            bgItemClickListener.onBgItemSelected((CollageItem) item);
          }
        }
      });
    }
    if (onShowListener != null) {
      onShowListener.onPrepareList();
    }
    int selectIndex = -1;
    if (selectedRes != null &&
        selectedRes.getType() == BackgroundType.WATERCOLOR) {
      selectIndex = resourceManager.indexOf(selectedRes, BackgroundType.WATERCOLOR);
    }
    watercolorAdapter.setSelectedPosition(selectIndex);
    // Replacing the previous adapter leaves that adapter's holders in its own list, so
    // releaseAdapters can still recycle them.
    recyclerView.setAdapter(watercolorAdapter);
    showBgSelector();
  }

  /**
   * Opens the LOVE list. The adapter keeps the highlight set here until a tap or the next opening
   * moves it.
   */
  private void showLoveList() {
    if (loveAdapter == null) {
      loveAdapter = new BgAdapter(getContext(), BackgroundType.LOVE);
      loveAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

          AssetItem item = resourceManager.getItemOf(position, BackgroundType.LOVE);
          if (bgItemClickListener != null) {
            selectedRes = (CollageItem) item;
            bgItemClickListener.onBgItemSelected((CollageItem) item);
          }
        }
      });
    }
    if (onShowListener != null) {
      onShowListener.onPrepareList();
    }
    int selectIndex = -1;
    if (selectedRes != null &&
        selectedRes.getType() == BackgroundType.LOVE) {
      selectIndex = resourceManager.indexOf(selectedRes, BackgroundType.LOVE);

    }
    loveAdapter.setSelectedPosition(selectIndex);
    recyclerView.setAdapter(loveAdapter);
    showBgSelector();
  }

  /**
   * Opens the KIMO list. onPrepareList runs before the old adapter is replaced, so a listener
   * still sees the previous list attached when it is called.
   */
  private void showKimoList() {
    if (kimoAdapter == null) {
      kimoAdapter = new BgAdapter(getContext(), BackgroundType.KIMO);
      kimoAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

          AssetItem item = resourceManager.getItemOf(position, BackgroundType.KIMO);
          if (bgItemClickListener != null) {
            selectedRes = (CollageItem) item;
            bgItemClickListener.onBgItemSelected((CollageItem) item);
          }
        }
      });
    }
    if (onShowListener != null) {
      onShowListener.onPrepareList();
    }
    int selectIndex = -1;
    if (selectedRes != null &&
        selectedRes.getType() == BackgroundType.KIMO) {
      selectIndex = resourceManager.indexOf(selectedRes, BackgroundType.KIMO);

    }
    // setSelectedPosition also notifies the row highlighted at the previous opening, so a stale
    // mask is cleared even when the selection moved to another category.
    kimoAdapter.setSelectedPosition(selectIndex);
    recyclerView.setAdapter(kimoAdapter);
    showBgSelector();
  }

  /**
   * Opens the RUSH list.
   */
  private void showRushList() {
    if (rushAdapter == null) {
      rushAdapter = new BgAdapter(getContext(), BackgroundType.RUSH);
      rushAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

          // position is the one captured when the row was bound; BgAdapter passes it as both the
          // position and the id.
          AssetItem item = resourceManager.getItemOf(position, BackgroundType.RUSH);
          if (bgItemClickListener != null) {
            selectedRes = (CollageItem) item;
            bgItemClickListener.onBgItemSelected((CollageItem) item);
          }
        }
      });
    }
    if (onShowListener != null) {
      onShowListener.onPrepareList();
    }
    int selectIndex = -1;
    if (selectedRes != null &&
        selectedRes.getType() == BackgroundType.RUSH) {
      selectIndex = resourceManager.indexOf(selectedRes, BackgroundType.RUSH);

    }
    // After a RUSH tap, selectedRes holds a RUSH item, so the next RUSH opening masks that row and
    // the other lists mask none.
    rushAdapter.setSelectedPosition(selectIndex);
    recyclerView.setAdapter(rushAdapter);
    showBgSelector();
  }

  /**
   * Opens the TRIANGLE list. If bgItemClickListener is null when a row is tapped, the row's mask
   * still moves, because BgAdapter updates its own selection before calling this handler.
   */
  private void showTriangleList() {
    if (triangleAdapter == null) {
      triangleAdapter = new BgAdapter(getContext(), BackgroundType.TRIANGLE);
      triangleAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

          AssetItem item = resourceManager.getItemOf(position, BackgroundType.TRIANGLE);
          if (bgItemClickListener != null) {
            selectedRes = (CollageItem) item;
            bgItemClickListener.onBgItemSelected((CollageItem) item);
          }
        }
      });
    }
    if (onShowListener != null) {
      onShowListener.onPrepareList();
    }
    int selectIndex = -1;
    if (selectedRes != null &&
        selectedRes.getType() == BackgroundType.TRIANGLE) {
      selectIndex = resourceManager.indexOf(selectedRes, BackgroundType.TRIANGLE);
    }
    triangleAdapter.setSelectedPosition(selectIndex);
    // Attaching triangleAdapter detaches the adapter the recycler view showed before. That adapter
    // object stays in its field for reuse.
    recyclerView.setAdapter(triangleAdapter);
    showBgSelector();
  }
  
  /**
   * Opens the HALLOWEEN list. Its tap handler gets the registry by getInstance and prints the
   * position and item name to standard output before reporting.
   */
  private void showHalloweenList() {
    if (halloweenAdapter == null) {
      halloweenAdapter = new BgAdapter(getContext(), BackgroundType.HALLOWEEN);
      halloweenAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

          AssetItem item = BackgroundRegistry.getInstance(getContext()).getItemOf(position, BackgroundType.HALLOWEEN);
          System.out.println("HALL== "+position+"  "+item.getName());
          if (bgItemClickListener != null) {
            selectedRes = (CollageItem) item;
            bgItemClickListener.onBgItemSelected((CollageItem) item);
          }
        }
      });
    }
    if (onShowListener != null) {
      onShowListener.onPrepareList();
    }
    int selectIndex = -1;
    if (selectedRes != null &&
        selectedRes.getType() == BackgroundType.HALLOWEEN) {
      selectIndex = resourceManager.indexOf(selectedRes, BackgroundType.HALLOWEEN);

    }
    halloweenAdapter.setSelectedPosition(selectIndex);
    recyclerView.setAdapter(halloweenAdapter);
    showBgSelector();
  }
  
  /**
   * Opens the CHRISTMAS list. Like HALLOWEEN, its handler gets the registry by getInstance and
   * prints each tap before reporting.
   */
  private void showChristmasList() {
    if (christmasAdapter == null) {
      christmasAdapter = new BgAdapter(getContext(), BackgroundType.CHRISTMAS);
      christmasAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

          AssetItem item = BackgroundRegistry.getInstance(getContext()).getItemOf(position, BackgroundType.CHRISTMAS);
          System.out.println("CHRI== "+position+"  "+item.getName());
          if (bgItemClickListener != null) {
            selectedRes = (CollageItem) item;
            bgItemClickListener.onBgItemSelected((CollageItem) item);
          }
        }
      });
    }
    if (onShowListener != null) {
      onShowListener.onPrepareList();
    }
    int selectIndex = -1;
    if (selectedRes != null &&
        selectedRes.getType() == BackgroundType.CHRISTMAS) {
      selectIndex = resourceManager.indexOf(selectedRes, BackgroundType.CHRISTMAS);

    }
    christmasAdapter.setSelectedPosition(selectIndex);
    recyclerView.setAdapter(christmasAdapter);
    showBgSelector();
  }

  private void initViews() {
    // Inflated with attachToRoot true, so the layout becomes this view's child and the
    // findViewById calls below search it.
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.view_scrap_bg_image_list, this, true);
    // The same id is looked up again in the wide-screen branch below.
    bgSelectTypeLayout = findViewById(R.id.bg_select_type_ll);
    bgSelectLayout = findViewById(R.id.bg_select_layout);
    // The casts require these ids to be SelectorImageView in the layout.
    colorBgButton = (SelectorImageView) findViewById(R.id.btn_color_bg);
    blurBgButton = (SelectorImageView) findViewById(R.id.btn_blur_bg);
    tileBgButton = (SelectorImageView) findViewById(R.id.btn_tile_bg);
    photoBgButton = (SelectorImageView) findViewById(R.id.btn_photo_bg);
    textureBgButton = (SelectorImageView) findViewById(R.id.btn_texture_bg);
    watercolorBgButton = (SelectorImageView) findViewById(R.id.btn_watercolor_bg);
    loveBgButton = (SelectorImageView) findViewById(R.id.btn_love_bg);
    kimoBgButton = (SelectorImageView) findViewById(R.id.btn_kimo_bg);
    rushBgButton = (SelectorImageView) findViewById(R.id.btn_rush_bg);
    triangleBgButton = (SelectorImageView) findViewById(R.id.btn_triangle_bg);
    halloweenBgButton = (SelectorImageView) findViewById(R.id.btn_halloween_bg);
    christmasBgButton = (SelectorImageView) findViewById(R.id.btn_christmas_bg);

    // Normal and pressed paths are the same file, so pressing changes no icon. Paths must be set
    // before loadImages below.
    colorBgButton.setImgPath("bg_icons/img_color.png");
    colorBgButton.setImgPressedPath("bg_icons/img_color.png");
    blurBgButton.setImgPath("bg_icons/img_blur.png");
    blurBgButton.setImgPressedPath("bg_icons/img_blur.png");
    tileBgButton.setImgPath("bg_icons/img_pattern.png");
    tileBgButton.setImgPressedPath("bg_icons/img_pattern.png");
    textureBgButton.setImgPath("bg_icons/img_texture.png");
    textureBgButton.setImgPressedPath("bg_icons/img_texture.png");
    watercolorBgButton.setImgPath("bg_icons/img_watercolor.png");
    watercolorBgButton.setImgPressedPath("bg_icons/img_watercolor.png");
    loveBgButton.setImgPath("bg_icons/img_love.png");
    loveBgButton.setImgPressedPath("bg_icons/img_love.png");
    kimoBgButton.setImgPath("bg_icons/img_kimo.png");
    kimoBgButton.setImgPressedPath("bg_icons/img_kimo.png");
    rushBgButton.setImgPath("bg_icons/img_rush.png");
    rushBgButton.setImgPressedPath("bg_icons/img_rush.png");
    triangleBgButton.setImgPath("bg_icons/img_triangle.png");
    triangleBgButton.setImgPressedPath("bg_icons/img_triangle.png");
    photoBgButton.setImgPath("bg_icons/img_photo.png");
    photoBgButton.setImgPressedPath("bg_icons/img_photo.png");
    halloweenBgButton.setImgPath("bg_icons/img_halloween.png");
    halloweenBgButton.setImgPressedPath("bg_icons/img_halloween.png");
    christmasBgButton.setImgPath("bg_icons/img_christmas.png");
    christmasBgButton.setImgPressedPath("bg_icons/img_christmas.png");
    colorBgButton.loadImage();
    blurBgButton.loadImage();
    tileBgButton.loadImage();
    photoBgButton.loadImage();
    textureBgButton.loadImage();
    watercolorBgButton.loadImage();
    loveBgButton.loadImage();
    kimoBgButton.loadImage();
    rushBgButton.loadImage();
    triangleBgButton.loadImage();
    halloweenBgButton.loadImage();
    christmasBgButton.loadImage();

    // Each label id must resolve to a TextView, or the cast fails.
    colorBgText = (TextView) findViewById(R.id.btn_color_text);
    blurBgText = (TextView) findViewById(R.id.btn_blur_text);
    tileBgText = (TextView) findViewById(R.id.btn_tile_text);
    photoBgText = (TextView) findViewById(R.id.btn_photo_text);
    textureBgText = (TextView) findViewById(R.id.btn_texture_text);
    watercolorBgText = (TextView) findViewById(R.id.btn_watercolor_text);
    loveBgText = (TextView) findViewById(R.id.btn_love_text);
    kimoBgText = (TextView) findViewById(R.id.btn_kimo_text);
    rushBgText = (TextView) findViewById(R.id.btn_rush_text);
    triangleBgText = (TextView) findViewById(R.id.btn_triangle_text);
   halloweenBgText = (TextView) findViewById(R.id.btn_halloween_text);
   christmasBgText = (TextView) findViewById(R.id.btn_christmas_text);


    // Every label uses the typeface held statically by the application class, set before this view
    // is built.
    colorBgText.setTypeface(CollageQuickApplication.regularTypeface);
    blurBgText.setTypeface(CollageQuickApplication.regularTypeface);
    tileBgText.setTypeface(CollageQuickApplication.regularTypeface);
    photoBgText.setTypeface(CollageQuickApplication.regularTypeface);
    textureBgText.setTypeface(CollageQuickApplication.regularTypeface);
    watercolorBgText.setTypeface(CollageQuickApplication.regularTypeface);
    loveBgText.setTypeface(CollageQuickApplication.regularTypeface);
    kimoBgText.setTypeface(CollageQuickApplication.regularTypeface);
    rushBgText.setTypeface(CollageQuickApplication.regularTypeface);
    triangleBgText.setTypeface(CollageQuickApplication.regularTypeface);
    halloweenBgText.setTypeface(CollageQuickApplication.regularTypeface);
    christmasBgText.setTypeface(CollageQuickApplication.regularTypeface);



    // Each category button maps to one show method. The list stays up until backToTypeSelector is
    // called.
    colorBgButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showColorList();
      }
    });
    blurBgButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showBlurList();
      }
    });
    tileBgButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showTileList();
      }
    });
    // The photo button only reports its type to scrapBgImageListener. It does nothing when no
    // listener is set.
    photoBgButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (scrapBgImageListener != null) {
          // No list is opened and the row stays visible; what happens next is left to the
          // listener.
          scrapBgImageListener.onTypeSelected(BgType.PHOTO);
        }

      }
    });
    textureBgButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showTextureList();
      }
    });

    watercolorBgButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showWatercolorList();
      }
    });
    loveBgButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showLoveList();
      }
    });
    kimoBgButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showKimoList();
      }
    });
    rushBgButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showRushList();
      }
    });
    triangleBgButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showTriangleList();
      }
    });
    halloweenBgButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showHalloweenList();
      }
    });
    christmasBgButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showChristmasList();
      }
    });
    // The recycler view and resourceManager are set only after the click listeners are attached.
    // They are still ready before any click, because clicks cannot happen while initViews runs.
    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    layoutManager = new LinearLayoutManager(getContext());
    // Horizontal orientation makes each list a single sideways row.
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    recyclerView.setLayoutManager(layoutManager);

    resourceManager = BackgroundRegistry.getInstance(getContext());

    // Above 920 dp the type row is stretched to the full screen width, and bottomBarScroll stays
    // null. That null is what turns off the scroll hint in onSizeChanged.
    if (ScreenUtils.getScreenWidthDp(getContext()) > 920) {
      // The width is the screen width in pixels from ScreenUtils, and the height fills the parent.
      // setMinimumWidth with the same value keeps the row from measuring narrower.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(getContext()), FrameLayout.LayoutParams.MATCH_PARENT);
      View bottomLayout = findViewById(R.id.bg_select_type_ll);
      bottomLayout.setMinimumWidth(ScreenUtils.getScreenWidth(getContext()));
      bottomLayout.setLayoutParams(params);
    } else {
      // bottomBarScroll is only assigned on this branch, so every use of it must allow for null.
      bottomBarScroll = (HorizontalScrollView) findViewById(R.id.bottom_bar_scroll);
    }
  }

  /**
   * This mirrors showBgSelector: the type row slides in and the list layout is hidden.
   */
  private void showTypeSelector() {
    Animation translateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.gallery_anim);
    bgSelectLayout.clearAnimation();
    bgSelectTypeLayout.clearAnimation();
    bgSelectTypeLayout.setAnimation(translateAnimation);
    // Hides the list with GONE, so it takes no space while the row is shown.
    bgSelectLayout.setVisibility(View.GONE);
    bgSelectTypeLayout.setVisibility(View.VISIBLE);

  }

  /**
   * Only the list layout gets the slide-in animation. Both layouts are cleared first, so the one
   * being hidden drops any earlier animation.
   */
  private void showBgSelector() {
    Animation translateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.gallery_anim);
    bgSelectLayout.clearAnimation();
    bgSelectLayout.setAnimation(translateAnimation);
    bgSelectTypeLayout.clearAnimation();
    bgSelectLayout.setVisibility(View.VISIBLE);
    bgSelectTypeLayout.setVisibility(View.GONE);

  }

  /**
   * Each released adapter is set to null, so a later show call builds a fresh one instead of
   * reusing a released one. The blur adapter recycles its images rather than calling release.
   */
  public void releaseAdapters() {

    if (blurAdapter != null) {
      blurAdapter.recycleImages();
      blurAdapter = null;
    }

    // Each adapter is released only if its list was opened since the last release.
    if (tileAdapter != null) {
      // release recycles the icons held by every holder the adapter made and empties its holder
      // list.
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
    if (halloweenAdapter != null) {
      halloweenAdapter.release();
      halloweenAdapter = null;
    }
    if (christmasAdapter != null) {
      christmasAdapter.release();
      christmasAdapter = null;
    }

    // The category icons loaded in initViews are recycled here. Nothing in this view loads them
    // again.
    blurBgButton.recycleImage();
    tileBgButton.recycleImage();
    colorBgButton.recycleImage();
    textureBgButton.recycleImage();
    watercolorBgButton.recycleImage();
    loveBgButton.recycleImage();
    kimoBgButton.recycleImage();
    rushBgButton.recycleImage();
    triangleBgButton.recycleImage();
    photoBgButton.recycleImage();
    halloweenBgButton.recycleImage();
    christmasBgButton.recycleImage();
  }

  /**
   * Public entry for returning from a category list to the button row.
   */
  public void backToTypeSelector() {
    // Calling it while the row is already visible replays the slide-in animation and changes
    // nothing else.
    showTypeSelector();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // super runs first. Both the compact resize and the scroll hint then act through handler
    // posts, not during this call.
    super.onSizeChanged(w, h, oldw, oldh);
    // The flag is read on every size change, so the resize repeats each time the view's size
    // changes while the flag is on.
    if (FeatureFlags.isCompactLayout()) {

      // The resize is posted rather than applied at once, so setLayoutParams runs after the layout
      // pass that called onSizeChanged. This keeps it from requesting a new layout in the middle
      // of that pass.
      handler.post(new Runnable() {
        @Override
        public void run() {
          // A fixed 50 dp per button. For example, at density 3.0 that is 150 px for both width
          // and height.
          int px = ScreenUtils.dpToPx(getContext(), 50f);
          // The cast requires each button's parent to be a LinearLayout. A different parent in the
          // layout file makes this throw.
          LinearLayout.LayoutParams colorLayoutParams = (LinearLayout.LayoutParams) colorBgButton.getLayoutParams();
          // Width and height are both px, so the buttons are square.
          colorLayoutParams.width = px;
          colorLayoutParams.height = px;
          // setLayoutParams is given the same object back, so the view requests a new layout with
          // the changed size.
          colorBgButton.setLayoutParams(colorLayoutParams);

          LinearLayout.LayoutParams blurLayoutParams = (LinearLayout.LayoutParams) blurBgButton.getLayoutParams();
          blurLayoutParams.width = px;
          blurLayoutParams.height = px;
          blurBgButton.setLayoutParams(blurLayoutParams);

          LinearLayout.LayoutParams tileLayoutParams = (LinearLayout.LayoutParams) tileBgButton.getLayoutParams();
          tileLayoutParams.width = px;
          tileLayoutParams.height = px;
          tileBgButton.setLayoutParams(tileLayoutParams);

          LinearLayout.LayoutParams photoLayoutParams = (LinearLayout.LayoutParams) photoBgButton.getLayoutParams();
          photoLayoutParams.width = px;
          photoLayoutParams.height = px;
          photoBgButton.setLayoutParams(photoLayoutParams);

          LinearLayout.LayoutParams textureLayoutParams = (LinearLayout.LayoutParams) textureBgButton.getLayoutParams();
          textureLayoutParams.width = px;
          textureLayoutParams.height = px;
          textureBgButton.setLayoutParams(textureLayoutParams);

          LinearLayout.LayoutParams watercolorLayoutParams = (LinearLayout.LayoutParams) watercolorBgButton.getLayoutParams();
          watercolorLayoutParams.width = px;
          watercolorLayoutParams.height = px;
          watercolorBgButton.setLayoutParams(watercolorLayoutParams);

          LinearLayout.LayoutParams loveLayoutParams = (LinearLayout.LayoutParams) loveBgButton.getLayoutParams();
          loveLayoutParams.width = px;
          loveLayoutParams.height = px;
          loveBgButton.setLayoutParams(loveLayoutParams);

          LinearLayout.LayoutParams kimoLayoutParams = (LinearLayout.LayoutParams) kimoBgButton.getLayoutParams();
          kimoLayoutParams.width = px;
          kimoLayoutParams.height = px;
          kimoBgButton.setLayoutParams(kimoLayoutParams);

          LinearLayout.LayoutParams rushLayoutParams = (LinearLayout.LayoutParams) rushBgButton.getLayoutParams();
          rushLayoutParams.width = px;
          rushLayoutParams.height = px;
          rushBgButton.setLayoutParams(rushLayoutParams);

          LinearLayout.LayoutParams triangleLayoutParams = (LinearLayout.LayoutParams) triangleBgButton.getLayoutParams();
          triangleLayoutParams.width = px;
          triangleLayoutParams.height = px;
          triangleBgButton.setLayoutParams(triangleLayoutParams);

          LinearLayout.LayoutParams halloweenLayoutParams = (LinearLayout.LayoutParams) halloweenBgButton.getLayoutParams();
          halloweenLayoutParams.width = px;
          halloweenLayoutParams.height = px;
          halloweenBgButton.setLayoutParams(halloweenLayoutParams);

          LinearLayout.LayoutParams christmasLayoutParams = (LinearLayout.LayoutParams) christmasBgButton.getLayoutParams();
          christmasLayoutParams.width = px;
          christmasLayoutParams.height = px;
          christmasBgButton.setLayoutParams(christmasLayoutParams);

        }
      });

    }
    // needsInitialScroll is static, so the scroll hint runs once per process, not once per view: a
    // second instance never scrolls. It also needs bottomBarScroll, which is set only on screens
    // 920 dp wide or narrower.
    if (needsInitialScroll && bottomBarScroll != null) {
      // Cleared before posting, so a later size change cannot queue a second pair of scrolls.
      needsInitialScroll = false;
      // The bar scrolls right by 920 dp after 1000 ms, then back by the same amount at 2300 ms, so
      // the left scroll starts 1300 ms after the right one. Both distances must match, or the bar
      // ends off its start.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          // Converted at run time with this view's context, so the distance follows the screen
          // density.
          int pixel = ScreenUtils.dpToPx(getContext(), 920f);
          bottomBarScroll.smoothScrollBy(pixel, 0);
        }
      }, 1000);
      // Posted at the same time as the first, with a longer delay, so it does not wait for the
      // first scroll to finish.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          int pixel = ScreenUtils.dpToPx(getContext(), 920f);
          bottomBarScroll.smoothScrollBy(-pixel, 0);
        }
      }, 2300);
    }
  }

  /**
   * Every BgAdapter handler here reads it at tap time, so setting it after a list was built still
   * takes effect.
   */
  public void setBgItemClickListener(BgItemClickListener bgItemClickListener) {
    this.bgItemClickListener = bgItemClickListener;
  }

  public void setClickBlurListener(BlurAdapter.BlurClickListener clickBlurListener) {
    this.clickBlurListener = clickBlurListener;
  }

  /**
   * Read when the photo button is clicked; a later call replaces the listener.
   */
  public void setScrapBgImageListener(ScrapBgImageListener scrapBgImageListener) {
    this.scrapBgImageListener = scrapBgImageListener;
  }

  public void setLoadingListener(CollageOperationView.CollageLoadingListener loadingListener) {
    this.loadingListener = loadingListener;
  }

  /**
   * Read at blur tap time, after selectedRes has been reset.
   */
  public void setBlurOnItemClickListener(BgImageAdapter.BgImageClickListener listener) {
    blurOnItemClickListener = listener;
  }

  /**
   * Read at every opening, including the blur list's.
   */
  public void setOnShowListListener(OnShowListListener listener) {
    onShowListener = listener;
  }

  /**
   * selectedRes is only read when a list is opened. Changing it through setSelectRes does not
   * update the highlight of a list already showing.
   */
  private CollageItem selectedRes;
  /**
   * Call before opening a list so the matching item is highlighted. A null or differently typed
   * item leaves no highlight.
   */
  public void setSelectRes(CollageItem res) {
    selectedRes = res;

  }

  /**
   * Receives PHOTO when the photo button is pressed.
   */
  public interface ScrapBgImageListener {
    void onTypeSelected(BgType type);
  }

  /**
   * Called each time any category list, blur included, is about to be shown.
   */
  public interface OnShowListListener {
    public void onPrepareList();
  }

  /**
   * Receives the tapped background. It is called after selectedRes has already been updated.
   */
  public interface BgItemClickListener {
    void onBgItemSelected(CollageItem item);
  }
}
