// Stand-in for Google Native Templates' NativeTemplateStyle (a source module, not served): the
// empty style the app builds for TemplateView.
package com.welvenex.nativetemplates;

public class NativeTemplateStyle {

    private NativeTemplateStyle() {
    }

    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
