/*
 * Declares the callbacks a layout reader invokes to describe a puzzle. They cover named rectangles
 * for images, components, labels, spacers and lines, relations between items given by name, and
 * the background settings.
 */
package app.layout.builder;

import android.graphics.Rect;

import app.layout.BackgroundSpec;
import app.layout.ImageExtras;

import java.util.List;

public interface LayoutCallback
{
    void addImage(String name, Rect location, String mediaUrl);
    void addComponent(String name, Rect location, ImageExtras extras);
    void addLabel(String name, Rect location);
    void addLine(String name, Rect location);
    void addLineItem(String name, Rect location, String lineName);
    void addTrackedLine(String name, Rect location, boolean borderFromY, float minBorder, float maxBorder);
    void linkItems(String name, List<String> topItems, List<String> bottomItems);
    void setPuzzleConfig(BackgroundSpec data);
    void addSpacer(String name, Rect location);
    void attachItems(String name, List<String> topItems, List<String> bottomItems);
}
