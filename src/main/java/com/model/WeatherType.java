/*
 * Selects how much data startDataLoader fetches; only the main type also loads the weekly
 * forecast.
 */
package com.model;

public enum WeatherType {
	WeatherType_HomeType,
	WeatherType_MainType,
}
