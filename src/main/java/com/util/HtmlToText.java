package com.util;

/**
 * 去掉HTML的脚本、样式和标签，还原常用实体，得到纯文本
 */
public class HtmlToText {

	public static String html2Text(String html) {
		if (html == null) {
			return "";
		}
		String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
				.replaceAll("(?i)<br\\s*/?>|</p>", "\n")
				.replaceAll("(?s)<[^>]*>", "")
				.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
		return text.trim();
	}
}
