/*
 * Wraps the long-returning StatFs block queries, so callers get block size, total blocks and
 * available blocks as 64-bit values.
 */
package com.cyvazo.sdk.smartlook.util;

import android.os.StatFs;

public final class StatFsHelper {

    public static final StatFsHelper INSTANCE = new StatFsHelper();

    public final long getBlockSize(StatFs statFs) {
        return statFs.getBlockSizeLong();
    }

    public final long getBlockCount(StatFs statFs) {
        return statFs.getBlockCountLong();
    }

    public final long getAvailableBlocks(StatFs statFs) {
        // The result stays a long: 4096-byte blocks × 1,000,000 available blocks gives
        // 4,096,000,000 bytes, which is beyond the range of an int.
        return statFs.getAvailableBlocksLong();
    }
}
