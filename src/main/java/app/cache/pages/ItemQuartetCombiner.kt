/*
 * Combines four emitted values, each cast to BadgeCount, into one CategoriesBadges; any other
 * input type throws ClassCastException.
 */
package app.cache.pages

import app.model.BadgeCount
import app.model.CategoriesBadges

class ItemQuartetCombiner<T1, T2, T3, T4, R> : io.reactivex.functions.Function4<T1, T2, T3, T4, R> {
    override fun apply(t1: T1 & Any, t2: T2 & Any, t3: T3 & Any, t4: T4 & Any): R & Any {
        return CategoriesBadges(t1 as BadgeCount, t2 as BadgeCount, t3 as BadgeCount, t4 as BadgeCount) as (R & Any)
    }
}
