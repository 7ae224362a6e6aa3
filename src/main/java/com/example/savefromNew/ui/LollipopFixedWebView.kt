package com.example.savefromNew.ui

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

// up to API 22 the WebView is created with a context that has a fresh Configuration
class LollipopFixedWebView(context: Context, attrs: AttributeSet) :
  WebView(
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) context.createConfigurationContext(
      Configuration()
    ) else context,
    attrs
  ) {
  companion object
}
