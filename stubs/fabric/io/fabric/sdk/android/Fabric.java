// Stand-in for the crash-reporting SDK's entry point, which no registry serves here. It only keeps
// the kits it is given in memory and reports nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    /**
     * A feature handed to Fabric.with, such as Crashlytics.
     */
    public interface Kit {
    }

    private static Fabric instance;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        instance = new Fabric(new ArrayList<>(Arrays.asList(kits)));
        return instance;
    }
}
