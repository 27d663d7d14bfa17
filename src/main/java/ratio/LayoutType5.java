package ratio;

/**
 * Width 4 : height 3 (CollageOperationView.updateLayoutRatio finds it again by these sides).
 */
public class LayoutType5 extends LayoutHelper.AspectRatio {

    public LayoutType5() {
    }

    @Override
    int w() {
        return 4;
    }

    @Override
    int h() {
        return 3;
    }
}
