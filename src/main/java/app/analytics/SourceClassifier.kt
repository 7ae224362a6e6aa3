@file:JvmName("SourceClassifier")

package app.analytics

import android.util.Patterns

fun classifySource(source: String): String {
    return when {
        "xvideos.com" in source || "xnxx.com" in source || "pornhub.com" in source ||
                "xvideos2.com" in source || "txxx.com" in source || "anybunny.tv" in source ||
                "redtube.com" in source || "xnxx.tv" in source || "pornhubpremium.com" in source ||
                "youporn.com" in source || "xhamster.com" in source || "spankbang.com" in source ||
                "iporntv.net" in source -> "xxx"

        "google." in source || "yandex." in source || "bing." in source -> "se"
        "dailymotion." in source || "dai.ly" in source -> "da"
        "youtu." in source || "youtube." in source -> "101"
        "facebook." in source || "fb." in source -> "fa"
        "twitter." in source || "t.co" in source -> "tw"
        "soundcloud." in source -> "so"
        "instagram." in source -> "in"
        "downloader." in source -> "sf"
        "hotstar." in source -> "ho"
        "tiktok." in source -> "ti"
        "vimeo." in source -> "vi"
        "bit." in source -> "ls"
        "vk." in source -> "vk"
        "ok." in source || "ok." in source -> "ok"
        // Only unmatched strings that are whole web URLs become "other"; anything else, such as
        // "clipboard", is returned unchanged.
        Patterns.WEB_URL.matcher(source).matches() -> "other"
        else -> source
    }
}
