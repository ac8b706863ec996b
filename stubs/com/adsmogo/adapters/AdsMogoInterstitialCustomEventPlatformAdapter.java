// Stand-in for the AdsMogo ad SDK's AdsMogoInterstitialCustomEventPlatformAdapter: the type a
// listener may name for a custom ad platform; none is ever loaded here.
package com.adsmogo.adapters;

public abstract class AdsMogoInterstitialCustomEventPlatformAdapter {
}
