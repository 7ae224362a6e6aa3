/*
 * Orders AppInfo entries by versionCode, largest first, because each mode compares the second
 * argument's value against the first's.
 */
package unnamed;

import app.model.AppInfo;

import java.util.Comparator;

public final class FileDateComparator<T> implements Comparator<T> {
    public final int mode;

    @Override
    public final int compare(T obj, T obj2) {
        int i = this.mode;
        // Modes 0 and 1 give the same result. For example, values 5 and 9 give a positive result,
        // so 9 sorts before 5. A null element throws a NullPointerException, and so does any other
        // mode.
        if (i == 0) {
            AppInfo appInfo = (AppInfo) obj2;
            Long valueOf = Long.valueOf(appInfo.versionCode);
            AppInfo appInfo2 = (AppInfo) obj;
            return kotlin.comparisons.ComparisonsKt.compareValues(valueOf, Long.valueOf(appInfo2.versionCode));
        } else if (i == 1) {
            AppInfo appInfo3 = (AppInfo) obj2;
            Long valueOf2 = Long.valueOf(appInfo3.versionCode);
            AppInfo appInfo4 = (AppInfo) obj;
            return kotlin.comparisons.ComparisonsKt.compareValues(valueOf2, Long.valueOf(appInfo4.versionCode));
        } else {
            throw null;
        }
    }

    public FileDateComparator(int mode) {
        this.mode = mode;
    }
}
