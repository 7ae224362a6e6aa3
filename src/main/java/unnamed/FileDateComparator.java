package unnamed;

import app.model.AppInfo;

import java.util.Comparator;

/**
 * Both modes pass obj2's versionCode first and obj's second, so they order items identically. Any
 * other mode throws a NullPointerException.
 */
public final class FileDateComparator<T> implements Comparator<T> {
    public final int mode;

    @Override
    public final int compare(T obj, T obj2) {
        int i = this.mode;
        if (i == 0) {
            AppInfo appInfo = (AppInfo) obj2;
            v.n.c.i.d(appInfo, "file");
            Long valueOf = Long.valueOf(appInfo.versionCode);
            AppInfo appInfo2 = (AppInfo) obj;
            v.n.c.i.d(appInfo2, "file");
            return d.g.d.y.h.r(valueOf, Long.valueOf(appInfo2.versionCode));
        } else if (i == 1) {
            AppInfo appInfo3 = (AppInfo) obj2;
            v.n.c.i.d(appInfo3, "it");
            Long valueOf2 = Long.valueOf(appInfo3.versionCode);
            AppInfo appInfo4 = (AppInfo) obj;
            v.n.c.i.d(appInfo4, "it");
            return d.g.d.y.h.r(valueOf2, Long.valueOf(appInfo4.versionCode));
        } else {
            throw null;
        }
    }

    public FileDateComparator(int i) {
        this.mode = i;
    }
}
