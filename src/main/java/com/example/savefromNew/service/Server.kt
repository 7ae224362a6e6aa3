/*
 * Runs a NanoHTTPD server on localhost port 8080 that serves two linked pages. The script page
 * defines window.sf callbacks that pass result rows as JSON to android.getInfo, and its iframe
 * loads the response page. The response page's body is savefromResponse. Any other path gets an
 * empty HTML page, and a listener is told a response is needed until responded becomes true.
 */
package com.example.savefromNew.service

import fi.iki.elonen.NanoHTTPD

class Server: NanoHTTPD("localhost", 8080) {
    /**
     * The response page serves this as-is, so it needs to be set before the iframe requests that
     * page.
     */
    var savefromResponse: String? = null
    /**
     * Only read here: while it is false, every unmatched request calls onResponseNeeded.
     */
    var responded = false
    var listener: ResponseListener? = null

    override fun serve(session: NanoHTTPD.IHTTPSession): NanoHTTPD.Response {
        val status = NanoHTTPD.Response.Status.OK
        // Matching is on the exact path, so only these two URIs get the special pages.
        when (session.uri) {
            "/android_asset/mobile_script.html" -> {
                // Page whose script forwards results to the "android" JavaScript interface
                return NanoHTTPD.Response(status, "text/html",
                    "<html>\n<head>\n    <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">\n</head>\n<body>\n<script type=\"text/javascript\">\nwindow.sf = {\n  finishRequest:function(){},\n  enableElement: function(){},\n  videoResult : {\n    showRows: function(rows, hosting) {\n      this.show(rows);\n    },\n    show: function(param){\n      android.getInfo(JSON.stringify(param));\n    }\n  },\n  result : {\n    showRows: function(rows, hosting) {\n      this.show(rows);\n    },\n    show: function(param){\n      android.getInfo(JSON.stringify(param));\n    }\n  },\n  audioResult : {\n    showRows: function(rows, hosting) {\n      this.show(rows);\n    },\n    show: function(param){\n      android.getInfo(JSON.stringify(param));\n    }\n  }\n};\n</script>\n<div id=\"sf_result\">hi there</div>\n<iframe name=\"sf_frame\" src=\"http://localhost:8080/android_asset/savefrom_response.html\"></iframe>\n</body>\n</html>")
            }
            "/android_asset/savefrom_response.html" -> return NanoHTTPD.Response(savefromResponse)
        }
        // With no listener set, the request still gets the empty page below.
        if (!responded) listener?.onResponseNeeded()
        // Every unmatched path, such as a favicon request, gets the same empty page with status
        // OK.
        return NanoHTTPD.Response(status, MIME_HTML,
            "<html><head><meta name=\"viewport\" content=\"width=device-width, minimum-scale=0.1\"><title>favicon.ico (16\u00d716)</title></head><body></body></html>")
    }

    interface ResponseListener {
        fun onResponseNeeded()
    }

    companion object {
        /**
         * A single shared slot for a server; this class never assigns it.
         */
        var instance: Server? = null
    }
}
