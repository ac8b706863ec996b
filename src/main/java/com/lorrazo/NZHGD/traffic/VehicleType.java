/*
 * Categories that key the separate vehicle history lists in VehicleHistoryHandler.
 */
package com.lorrazo.NZHGD.traffic;

public enum VehicleType{
	  VehicleType_Np,
	  VehicleType_Ccs,
	  VehicleType_Violation,
	  VehicleType_Onekey,
	  VehicleType_Binding,
	  VehicleType_CzfwEnc,
	}
