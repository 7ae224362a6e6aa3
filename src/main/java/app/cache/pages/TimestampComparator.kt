/*
 * Orders AppInfo items by versionCode, highest first, because o2 is compared before o1.
 */
package app.cache.pages

import app.model.AppInfo
import java.util.Comparator

class TimestampComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as AppInfo).versionCode, (o1 as AppInfo).versionCode)
    }
}
