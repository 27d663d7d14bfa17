// Stand-in for Google Native Templates' NativeTemplateStyle (a source module, not served): the
// empty style the app builds for TemplateView.
package com.welvenex.nativetemplates;

public class AdTemplateStyle {

    private AdTemplateStyle() {
    }

    public static class Builder {
        public AdTemplateStyle build() {
            return new AdTemplateStyle();
        }
    }
}
