package ratio;

/**
 * Width 5 : height 4 (CollageOperationView.updateLayoutRatio finds it again by these sides).
 */
public class LayoutType3 extends LayoutHelper.AspectRatio {

    public LayoutType3() {
    }

    @Override
    int w() {
        return 5;
    }

    @Override
    int h() {
        return 4;
    }
}
