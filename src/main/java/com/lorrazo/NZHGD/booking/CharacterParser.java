package com.lorrazo.NZHGD.booking;

import android.icu.text.Transliterator;

/** Turns Chinese text into toneless pinyin (e.g. "内科" to "nei ke") with the framework's ICU. */
public class CharacterParser {

	private static CharacterParser sInstance;
	private Transliterator mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

	public static synchronized CharacterParser getInstance() {
		if (sInstance == null) {
			sInstance = new CharacterParser();
		}
		return sInstance;
	}

	public String getSelling(String chs) {
		return mTransliterator.transliterate(chs);
	}
}
