/*
 * Orders AppInfo items by versionCode, largest first: versionCode 9 sorts before 4.
 */
package app.media.list

import app.model.AppInfo
import java.util.Comparator

class AudioDateComparator<T : AppInfo> : Comparator<T> {
    override fun compare(obj1: T, obj2: T): Int {
        return compareValues(obj2.versionCode, obj1.versionCode)
    }

}
