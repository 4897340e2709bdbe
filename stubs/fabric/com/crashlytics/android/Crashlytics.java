// Stand-in for the crash-reporting SDK's crash kit, which no registry serves here. It is only a kit
// for Fabric.with to hold; it reports nothing anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;

public class Crashlytics implements Fabric.Kit {
}
