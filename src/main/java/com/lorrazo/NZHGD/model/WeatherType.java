/*
 * Tells WeatherCN.startDataLoader where it is called from; only WeatherType_MainType also loads
 * the week page.
 */
package com.lorrazo.NZHGD.model;

public enum WeatherType {
    WeatherType_HomeType,
    WeatherType_MainType
}
