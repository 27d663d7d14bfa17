package ratio;

/**
 * Width 4 : height 5 (CollageOperationView.updateLayoutRatio finds it again by these sides).
 */
public class LayoutType2 extends LayoutHelper.AspectRatio {

    public LayoutType2() {
    }

    @Override
    int w() {
        return 4;
    }

    @Override
    int h() {
        return 5;
    }
}
