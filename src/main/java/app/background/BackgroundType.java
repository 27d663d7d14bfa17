/*
 * Kinds of collage background an item can carry; CollageItem starts with IMAGE.
 */
package app.background;

public enum BackgroundType {
    COLOR,
    IMAGE,
    TILE,
    MAGBG,
    TEXTURE,
    WATERCOLOR,
    HALLOWEEN,CHRISTMAS,LOVE,KIMO,RUSH,TRIANGLE,MOUTH;
}
