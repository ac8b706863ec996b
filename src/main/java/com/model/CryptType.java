package com.model;

/**
 * How a reply body is encrypted before it is parsed.
 */
public enum CryptType {
	/** mall servlet replies: DES text */
	CryptType_Basket
}
