/*
 * Reports whether a value and a flag mask share any set bit.
 */
package com.brivetor.android.sdk.b;

public class BitUtils {
    public static boolean hasFlag(int type, int flag){
        return (type & flag) != 0;
    }
}
