package app.cache.pages

import app.model.BadgeCount
import app.model.CategoriesBadges

class ItemQuartetCombiner<T1, T2, T3, T4, R> : s.c.h.d_2<T1, T2, T3, T4, R> {
    override fun a(t1: T1, t2: T2, t3: T3, t4: T4): R {
        // Each of the four inputs must be a BadgeCount, or the cast throws.
        return CategoriesBadges(t1 as BadgeCount, t2 as BadgeCount, t3 as BadgeCount, t4 as BadgeCount) as R
    }
}
