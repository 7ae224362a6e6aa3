package com.cyvazo.sdk.smartlook.util;

import java.util.Random;
import kotlin.jvm.internal.Intrinsics;

public final class RandomIds {

    public static final RandomIds instance = new RandomIds();

    /**
     * Generate a random ID of 18 uppercase letters and digits.
     */
    public static final String generateId() {
        // 18 characters drawn from 36 symbols give 36^18 possible IDs.
        return generateRandomString(18);
    }

    /**
     * Generate a URL-safe ID in base64 with size 10
     * ID is not purely base64, it's modified for url safe string.
     */
    public static final String generateSalt() {
        StringBuilder stringBuilder = new StringBuilder();
        Random random = new Random();
        while (stringBuilder.length() < 10) {
            // nextFloat() is in [0,1), so scaling by 64, the alphabet length, gives indices 0..63.
            // Changing the alphabet requires changing the factor.
            stringBuilder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-_abcdefghijklmnopqrstuvwxyz".charAt((int) (random.nextFloat() * 64.0f)));
        }
        String stringBuilder2 = stringBuilder.toString();
        Intrinsics.checkExpressionValueIsNotNull(stringBuilder2, "salt.toString()");
        return stringBuilder2;
    }

    public static final String generateRandomString(int size) {
        StringBuilder stringBuilder = new StringBuilder();
        Random random = new Random();
        while (stringBuilder.length() < size) {
            // Same scheme over 36 symbols. A size of zero or less returns an empty string.
            stringBuilder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".charAt((int) (random.nextFloat() * 36.0f)));
        }
        String stringBuilder2 = stringBuilder.toString();
        Intrinsics.checkExpressionValueIsNotNull(stringBuilder2, "salt.toString()");
        return stringBuilder2;
    }
}
