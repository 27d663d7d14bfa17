package model;

public class ImageItem {
    public String path;
    public String title;
    public long dateTaken;
}
