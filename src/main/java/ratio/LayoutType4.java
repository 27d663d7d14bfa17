package ratio;

/**
 * Width 3 : height 4 (CollageOperationView.updateLayoutRatio finds it again by these sides).
 */
public class LayoutType4 extends LayoutHelper.AspectRatio {

    public LayoutType4() {
    }

    @Override
    int w() {
        return 3;
    }

    @Override
    int h() {
        return 4;
    }
}
