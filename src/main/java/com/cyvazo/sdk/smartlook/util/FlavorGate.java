package com.cyvazo.sdk.smartlook.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/*
    Decides whether a block is run based on the given flavor; it only runs for "nativeapp".
 */
public final class FlavorGate {

    public static final FlavorGate instance = new FlavorGate();

    /**
     * Any other flavor, including a differently cased one, skips the block and returns null, so
     * callers must accept null.
     */
    public final <T> T runOnFlavor(Function0<? extends T> toRun, String onFlavor) {
        Intrinsics.checkParameterIsNotNull(toRun, "toRun");
        Intrinsics.checkParameterIsNotNull(onFlavor, "onFlavor");
        if (Intrinsics.areEqual("nativeapp", onFlavor)) {
            return toRun.invoke();
        }
        return null;
    }
}
