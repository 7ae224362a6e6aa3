/*
 * Sorts AppInfo entries by one of three keys: versionCode, sizeBytes or packageName. Ids 0 to 2
 * sort ascending and ids 3 to 5 sort descending. Kotlin's compareValues does the comparing, so a
 * null entry becomes a null key, which it ranks below any value. packageName uses String's
 * natural, case-sensitive order.
 */
package unnamed;

import app.model.AppInfo;

import java.util.Comparator;

public final class FileItemComparator<T> implements Comparator<T> {
    public final int id;

    @Override
    public final int compare(T obj, T obj2) {
        // Descending order comes from swapping the arguments, not from negating the result. With
        // versionCode 3 and 7, id 0 returns a negative value (3 first), while id 3 compares 7 with
        // 3 and returns a positive value (7 first).
        switch (this.id) {
            case 0:
                AppInfo appInfo = (AppInfo) obj;
                Long l = null;
                Long valueOf = appInfo != null ? Long.valueOf(appInfo.versionCode) : null;
                AppInfo appInfo2 = (AppInfo) obj2;
                if (appInfo2 != null) {
                    l = Long.valueOf(appInfo2.versionCode);
                }
                return kotlin.comparisons.ComparisonsKt.compareValues(valueOf, l);
            case 1:
                AppInfo appInfo3 = (AppInfo) obj;
                Long l2 = null;
                Long valueOf2 = appInfo3 != null ? Long.valueOf(appInfo3.sizeBytes) : null;
                AppInfo appInfo4 = (AppInfo) obj2;
                if (appInfo4 != null) {
                    l2 = Long.valueOf(appInfo4.sizeBytes);
                }
                return kotlin.comparisons.ComparisonsKt.compareValues(valueOf2, l2);
            case 2:
                AppInfo appInfo5 = (AppInfo) obj;
                String str = null;
                String str2 = appInfo5 != null ? appInfo5.packageName : null;
                AppInfo appInfo6 = (AppInfo) obj2;
                if (appInfo6 != null) {
                    str = appInfo6.packageName;
                }
                return kotlin.comparisons.ComparisonsKt.compareValues(str2, str);
            case 3:
                // Because the arguments are swapped, a null entry sorts last here, the reverse of
                // ids 0 to 2.
                AppInfo appInfo7 = (AppInfo) obj2;
                Long l3 = null;
                Long valueOf3 = appInfo7 != null ? Long.valueOf(appInfo7.versionCode) : null;
                AppInfo appInfo8 = (AppInfo) obj;
                if (appInfo8 != null) {
                    l3 = Long.valueOf(appInfo8.versionCode);
                }
                return kotlin.comparisons.ComparisonsKt.compareValues(valueOf3, l3);
            case 4:
                AppInfo appInfo9 = (AppInfo) obj2;
                Long l4 = null;
                Long valueOf4 = appInfo9 != null ? Long.valueOf(appInfo9.sizeBytes) : null;
                AppInfo appInfo10 = (AppInfo) obj;
                if (appInfo10 != null) {
                    l4 = Long.valueOf(appInfo10.sizeBytes);
                }
                return kotlin.comparisons.ComparisonsKt.compareValues(valueOf4, l4);
            case 5:
                AppInfo appInfo11 = (AppInfo) obj2;
                String str3 = null;
                String str4 = appInfo11 != null ? appInfo11.packageName : null;
                AppInfo appInfo12 = (AppInfo) obj;
                if (appInfo12 != null) {
                    str3 = appInfo12.packageName;
                }
                return kotlin.comparisons.ComparisonsKt.compareValues(str4, str3);
            default:
                // Ids outside 0 to 5 throw a NullPointerException on the first comparison.
                throw null;
        }
    }

    /**
     * The id is not checked here. A bad value only fails once a sort compares two elements.
     */
    public FileItemComparator(int id) {
        this.id = id;
    }
}
