/*
 * Stand-in for afinal's FinalBitmap (an image loader that Maven Central does not serve): only the
 * member that BaseActivity calls. It loads nothing; the app's screens load no image through it.
 */
package net.tsz.afinal;

import android.content.Context;

public class FinalBitmap {

    public static FinalBitmap create(Context context) {
        return new FinalBitmap();
    }
}
