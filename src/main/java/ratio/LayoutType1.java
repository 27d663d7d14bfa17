package ratio;

/**
 * Width 1 : height 1 (CollageOperationView.updateLayoutRatio finds it again by these sides).
 */
public class LayoutType1 extends LayoutHelper.AspectRatio {

    public LayoutType1() {
    }

    @Override
    int w() {
        return 1;
    }

    @Override
    int h() {
        return 1;
    }
}
