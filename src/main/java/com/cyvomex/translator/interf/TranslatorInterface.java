package com.cyvomex.translator.interf;

/**
 * Text translation between Chinese and English; type true submits, false sends.
 */
public interface TranslatorInterface {
	boolean transCH2EN(String text, Boolean type);

	boolean transEN2CH(String text, Boolean type);
}
