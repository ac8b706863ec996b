// Stand-in for the AdsMogo ad SDK's AdsMogoCustomEventPlatformEnum: the custom ad platforms; there
// are none here.
package com.adsmogo.adapters;

public enum AdsMogoCustomEventPlatformEnum {
}
