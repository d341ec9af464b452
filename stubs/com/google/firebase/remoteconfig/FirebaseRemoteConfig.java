// Stand-in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfig
// (not served here). SplashActivity only declares a field of this type.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
}
