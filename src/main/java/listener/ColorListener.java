package listener;

public interface ColorListener {
    void onColorSelected(int color);
}
