package com.util;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * GIF解码：read读入整个GIF，逐帧合成为Bitmap(含每帧延时)。
 */
public class GifHelper {

	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	public static class GifFrame {
		public Bitmap image;
		public int delay;

		public GifFrame(Bitmap image, int delay) {
			this.image = image;
			this.delay = delay;
		}
	}

	private InputStream in;
	private int width, height;
	private int[] globalTable;
	private int bgIndex;
	private int[] canvas;
	private int dispose, lastDispose, delay = 100, transIndex = -1;
	private int[] lastRect;
	private int[] saved;
	private final ArrayList<GifFrame> frames = new ArrayList<GifFrame>();

	public boolean isGif(InputStream is) {
		try {
			byte[] head = new byte[6];
			int n = 0;
			while (n < 6) {
				int r = is.read(head, n, 6 - n);
				if (r < 0) {
					return false;
				}
				n += r;
			}
			String s = new String(head, "ISO-8859-1");
			return s.equals("GIF87a") || s.equals("GIF89a");
		} catch (IOException e) {
			return false;
		}
	}

	public int read(InputStream is) {
		if (is == null) {
			return STATUS_OPEN_ERROR;
		}
		in = new BufferedInputStream(is);
		frames.clear();
		try {
			if (!isGif(in)) {
				return STATUS_FORMAT_ERROR;
			}
			width = readShort();
			height = readShort();
			int packed = read();
			bgIndex = read();
			read();
			if ((packed & 0x80) != 0) {
				globalTable = readColorTable(2 << (packed & 7));
			}
			canvas = new int[width * height];
			while (true) {
				int code = read();
				if (code == 0x2C) {
					readImage();
				} else if (code == 0x21) {
					if (read() == 0xF9) {
						readBlock();
						byte[] b = block;
						dispose = (b[0] >> 2) & 7;
						delay = Math.max(((b[1] & 0xff) | (b[2] & 0xff) << 8) * 10, 20);
						transIndex = (b[0] & 1) != 0 ? b[3] & 0xff : -1;
						skipBlocks();
					} else {
						skipBlocks();
					}
				} else if (code == 0x3B || code < 0) {
					break;
				} else {
					return STATUS_FORMAT_ERROR;
				}
			}
		} catch (Exception e) {
			return STATUS_FORMAT_ERROR;
		}
		return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
	}

	public GifFrame[] getFrames() {
		return frames.toArray(new GifFrame[frames.size()]);
	}

	private void readImage() throws IOException {
		int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
		int packed = read();
		int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
		boolean interlace = (packed & 0x40) != 0;
		byte[] pixels = decodeLzw(iw * ih);

		// 处理上一帧的处置方式
		if (lastRect != null) {
			if (lastDispose == 2) {
				for (int y = lastRect[1]; y < lastRect[1] + lastRect[3] && y < height; y++) {
					int from = y * width + lastRect[0];
					Arrays.fill(canvas, from, Math.min(from + lastRect[2], (y + 1) * width), 0);
				}
			} else if (lastDispose == 3 && saved != null) {
				System.arraycopy(saved, 0, canvas, 0, canvas.length);
			}
		}
		if (dispose == 3) {
			saved = canvas.clone();
		}
		int pass = 1, inc = 8, line = 0;
		for (int i = 0; i < ih; i++) {
			int row = i;
			if (interlace) {
				while (line >= ih && pass < 4) {
					pass++;
					line = pass == 2 ? 4 : pass == 3 ? 2 : 1;
					inc = pass == 2 ? 8 : pass == 3 ? 4 : 2;
				}
				row = line;
				line += inc;
			}
			int y = iy + row;
			if (y >= height) {
				continue;
			}
			for (int x = 0; x < iw && ix + x < width; x++) {
				int index = pixels[i * iw + x] & 0xff;
				if (index != transIndex && table != null && index < table.length) {
					canvas[y * width + ix + x] = table[index];
				}
			}
		}
		frames.add(new GifFrame(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888), delay));
		lastDispose = dispose;
		lastRect = new int[] { ix, iy, iw, ih };
		dispose = 0;
		delay = 100;
		transIndex = -1;
	}

	private byte[] decodeLzw(int count) throws IOException {
		int minCodeSize = read();
		byte[] out = new byte[count];
		int clear = 1 << minCodeSize, end = clear + 1;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int codeSize = minCodeSize + 1, mask = (1 << codeSize) - 1, avail = clear + 2;
		int old = -1, first = 0, bits = 0, datum = 0, pos = 0, blockLen = 0, blockPos = 0;
		while (pos < count) {
			while (bits < codeSize) {
				if (blockPos == blockLen) {
					blockLen = readBlock();
					blockPos = 0;
					if (blockLen <= 0) {
						return out;
					}
				}
				datum |= (block[blockPos++] & 0xff) << bits;
				bits += 8;
			}
			int code = datum & mask;
			datum >>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				mask = (1 << codeSize) - 1;
				avail = clear + 2;
				old = -1;
				continue;
			}
			if (code == end) {
				break;
			}
			if (old == -1) {
				out[pos++] = suffix[code];
				old = first = code;
				continue;
			}
			int cur = code, top = 0;
			if (code >= avail) {
				stack[top++] = (byte) first;
				code = old;
			}
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[top++] = (byte) first;
			if (avail < 4096) {
				prefix[avail] = (short) old;
				suffix[avail] = (byte) first;
				avail++;
				if ((avail & mask) == 0 && avail < 4096) {
					codeSize++;
					mask += avail;
				}
			}
			old = cur;
			while (top > 0 && pos < count) {
				out[pos++] = stack[--top];
			}
		}
		skipBlocks();
		return out;
	}

	private final byte[] block = new byte[256];

	private int readBlock() throws IOException {
		int size = read();
		int n = 0;
		while (n < size) {
			int r = in.read(block, n, size - n);
			if (r < 0) {
				throw new IOException("eof");
			}
			n += r;
		}
		return size;
	}

	private void skipBlocks() throws IOException {
		while (readBlock() > 0) {
		}
	}

	private int[] readColorTable(int size) throws IOException {
		int[] table = new int[size];
		for (int i = 0; i < size; i++) {
			table[i] = 0xff000000 | read() << 16 | read() << 8 | read();
		}
		return table;
	}

	private int read() throws IOException {
		return in.read();
	}

	private int readShort() throws IOException {
		return read() | read() << 8;
	}
}
