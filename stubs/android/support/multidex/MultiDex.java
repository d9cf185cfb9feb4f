// Stand-in for the Android support library's MultiDex (not served by a registry here): the JVM needs no multidex.
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) { }
}
