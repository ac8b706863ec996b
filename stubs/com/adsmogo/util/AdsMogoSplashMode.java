// Stand-in for the AdsMogo ad SDK's AdsMogoSplashMode: how a splash ad would be laid out.
package com.adsmogo.util;

public enum AdsMogoSplashMode {
	FULLSCREEN
}
