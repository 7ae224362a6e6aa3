// Stand-in for the AdMob native templates (Google sample code, not published): template styling
// (nothing to style, since no ad loads).
package com.google.android.ads.nativetemplates;

public class NativeTemplateStyle {
    public NativeTemplateStyle() {}
}
