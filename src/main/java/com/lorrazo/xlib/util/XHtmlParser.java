/*
 * Scans HTML one character at a time, without building a tree, for two separate jobs: collecting
 * image sources with their alt texts, and producing a length-limited plain-text version. parseHtml
 * fills the public imageUrls and imageAlts lists, using extractAttribute to pull a quoted value
 * out of the captured tag text. The two lists stay index-aligned because an alt is added exactly
 * when a url is. getPlainText does not touch those lists; it keeps its own flags for being inside
 * a tag or an entity and for whether text has been written since the last line break.
 */
package com.lorrazo.xlib.util;

import java.util.ArrayList;

/**
 * HTML解析器类
 * 作用：提取HTML中的图像及提取纯文本
 *
 */
public class XHtmlParser {

    // 图像地址列表
    public ArrayList<String> imageUrls;

    // 图像提示列表
    public ArrayList<String> imageAlts;

    /**
     * Lists start empty and are cleared at the start of each non-null parse, so they describe only
     * the last parsed HTML.
     */
    public XHtmlParser() {
        this.imageUrls = new ArrayList<String>(4);
        this.imageAlts = new ArrayList<String>(4);
    }

    /**
     * 解析HTML提取信息
     *
     * @param html
     * HTML代码字符串
     * @return 是否成功
     */
    public boolean parseHtml(String html) {
        // Null input skips parsing, so lists from an earlier call remain.
        if (null != html) {
            boolean inTag = false; // 是否已遇到标签符号，之后的字符均记录
            int len = html.length();
            StringBuilder buffer = new StringBuilder(512);

            // 初始化数据
            this.imageUrls.clear();
            this.imageAlts.clear();

            for (int i = 0; i < len; i++) {
                char ch = html.charAt(i);
                // Each '<' restarts the buffer, so it holds the text after the latest '<', such as
                // img src='a.png' alt='A' for an image tag.
                if ('<' == ch) { // 开始记录
                    inTag = true;

                    // 重置缓冲区
                    if (buffer.length() > 0) {
                        buffer.delete(0, buffer.length());
                    }
                }
                else if ('>' == ch) { // 结束标签
                    inTag = true;
                    // A buffer counts as an image only when its first four characters are "img "
                    // in any case, so "IMG src=..." matches but "image" or "img/" does not.
                    if (buffer.length() > 4
                            && buffer.substring(0, 4).equalsIgnoreCase("img ")) {
                        String imgSrc = buffer.toString();

                        // 地址
                        String url = this.extractAttribute(imgSrc, "src");
                        if (null != url && url.length() > 0) {
                            // 无重复时添加
                            if (!this.imageUrls.contains(url)) {
                                this.imageUrls.add(url);

                                // alt
                                String alt = this.extractAttribute(imgSrc, "alt");
                                // A missing alt is stored as an empty string, so imageAlts never
                                // holds null.
                                if (null == alt) {
                                    alt = "";
                                }

                                this.imageAlts.add(alt);
                            }
                        }
                    }
                }
                else if (inTag) {
                    buffer.append(ch);
                }
            }
        }

        // Returns true in every case, including null input.
        return true;
    }

    /**
     * 提取文本
     *
     * @param text
     * HTML文本
     * @param maxLength
     * 最大提取长度
     * @return 提文本
     */
    public String getPlainText(String text, int maxLength) {
        // Keeps line breaks and preserved spaces.
        return this.getPlainText(text, maxLength, true, true);
    }

    /**
     * 提取文本
     *
     * @param text
     * HTML文本
     * @param maxLength
     * 最大提取长度
     * @param withLineBreak
     * 是否包含换行标记
     * @param withSpace
     * 是否保留文本间的空格
     * @return 提文本
     */
    public String getPlainText(String text, int maxLength, boolean withLineBreak, boolean withSpace) {
        // Null or empty text yields an empty string.
        if (null != text && text.length() >= 1) {
            boolean inTag = false; // 是否在<...>内
            boolean inCon = false; // 是否在&...;内
            // True once a visible character has been written since the last br or /p tag; it gates
            // both line breaks and kept spaces, so leading spaces and empty lines are dropped.
            boolean isLastCharSpace = false; // 上次换行后是否已输出文本

            int len = text.length();
            StringBuilder entryBuffer = new StringBuilder(16);
            StringBuilder keyBuffer = new StringBuilder(16);
            StringBuilder buffer = new StringBuilder(len);

            // A zero or negative maxLength sets the limit to the input length.
            if (maxLength <= 0) {
                maxLength = len;
            }

            for (int i = 0; i < len; i++) {
                char ch = text.charAt(i);
                if ('<' == ch) {
                    inTag = true;

                    // 清空Tag字符
                    if (entryBuffer.length() > 0) {
                        entryBuffer.delete(0, entryBuffer.length());
                    }
                }
                else if ('>' == ch) { // 结束标签
                    inTag = false;

                    String entryText = entryBuffer.toString();

                    // Only "br", "br /" and "/p" produce a break; tag text is capped at 8
                    // characters, so longer tags never match.
                    if (entryText.equalsIgnoreCase("br")
                        || entryText.equalsIgnoreCase("br /")
                        || entryText.equalsIgnoreCase("/p")) {

                        // A newline is written only if text came after the previous break, so
                        // "<br><br>" between two lines of text yields one newline.
                        if (withLineBreak && isLastCharSpace) {
                            // 换行判断，两个换行标记间必须有文本
                            if (buffer.length() < maxLength) {
                                buffer.append('\n'); // 追加换行符
                            }
                        }

                        isLastCharSpace = false; // 换行后重置
                    }
                }
                else if ('&' == ch && !inTag) {
                    inCon = true;

                    // 清空key字符
                    if (keyBuffer.length() > 0) {
                        keyBuffer.delete(0, keyBuffer.length());
                    }
                }
                else if (inCon) {
                    if (';' == ch) {
                        inCon = false;

                        if (buffer.length() < maxLength) {
                            String key = keyBuffer.toString();

                            // &nbsp; becomes a space only when spaces are kept and text precedes
                            // it; unknown entities such as &copy; are dropped entirely.
                            if (key.equalsIgnoreCase("nbsp")) { // 空格代码，占位
                                if (isLastCharSpace && withSpace) {
                                    buffer.append(' ');
                                }
                            }
                            else if (key.equalsIgnoreCase("lt")) { // 小于号
                                buffer.append('<');
                            }
                            else if (key.equalsIgnoreCase("gt")) { // 大于号
                                buffer.append('>');
                            }
                            else if (key.equalsIgnoreCase("amp")) { // and符号
                                buffer.append('&');
                            }
                            else if (key.equalsIgnoreCase("quot")) { // 引号转换
                                buffer.append('"');
                            }
                        }
                    }
                    else { // 追加key字符串
                        // Once the name reaches eight characters, the next character is dropped,
                        // the entity is abandoned and the characters after it are treated as plain
                        // text.
                        if (keyBuffer.length() < 8) {
                            keyBuffer.append(ch);
                        }
                        else { // 错误，限制8位字符
                            inCon = false;
                        }
                    }
                }
                else if (inTag) { // 标签
                    if (entryBuffer.length() < 8) { // 限制长度
                        entryBuffer.append(ch);
                    }
                }
                else { // 文本内容
                    // Source carriage returns and newlines are always skipped; ASCII and
                    // full-width spaces are skipped unless spaces are kept and text has been
                    // written since the last break.
                    if ('\r' == ch || '\n' == ch // 回车跳过
                        || (! withSpace || ! isLastCharSpace) && (' ' == ch || '　' == ch)) { // 无需保留的空格，跳过
                        continue;
                    }

                    isLastCharSpace = true;

                    // When the buffer is already full and another visible character arrives, its
                    // last three characters become "..." and extraction stops. With maxLength 10
                    // and longer text this gives 7 characters plus "..."; text that fits exactly
                    // ends without an ellipsis.
                    if (buffer.length() == maxLength) {
                        buffer.delete(maxLength - 3, maxLength);
                        buffer.append("..."); // 添加省略号
                        break; // 提取完成
                    }

                    buffer.append(ch);
                }
            }

            return buffer.toString();
        }

        return "";
    }

    /**
     * 提取标签内容
     *
     * @param text
     * 标签参数字符串
     * @param name
     * 标签名称(键)
     * @return 内容字符串
     */
    private String extractAttribute(String text, String name) {
        // Searches a lower-cased copy so attribute names match in any case, while characters are
        // read from the original text to keep the value's case.
        String lowerText = text.toLowerCase();
        int index = lowerText.indexOf(" " + name + "=");
        // The match needs something before it, so index must be above 0; in "img src=..." the text
        // " src=" starts at 3.
        if (index > 0) {
            StringBuilder buffer = new StringBuilder(256);
            int len = lowerText.length();
            // Skips past the five characters of " src=" or " alt="; this offset fits three-letter
            // names only.
            index += 5;

            // 分界符
            boolean quoteChar = false;

            while (index < len) {
                char ch = text.charAt(index);
                // The value runs from the first quote to the next quote of either kind; an
                // unquoted value, or one with no closing quote, yields null.
                if ('\'' == ch || '"' == ch) {
                    if (quoteChar) { // 已遇分界符及结束
                        return buffer.toString();
                    }
                    else { // 遇到第一个分界符
                        quoteChar = true;
                    }
                }
                else if (quoteChar) { // 提取标签内容
                    buffer.append(ch);
                }

                index++;
            }
        }

        return null;
    }
}
