package app.cache.pages

import app.model.CategoriesBadges

class ResultConsumer(private val categories: CategoriesFragment) : io.reactivex.functions.Consumer<Any> {
    override fun accept(t: Any) {
        // Badges are assigned before initTabs is called; any other type throws
        // ClassCastException.
        categories.tabBadges = t as CategoriesBadges
        categories.initTabs()
    }
}
