package app.cache.pages

import app.model.CategoriesBadges

class ResultConsumer(private val categories: CategoriesFragment) : s.c.h.c<Any> {
    override fun accept(t: Any?) {
        // Badges are assigned before initTabs2 is called; any other type throws
        // ClassCastException.
        categories.tabBadges = t as CategoriesBadges
        categories.initTabs2()
    }
}
