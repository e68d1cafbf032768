/*
 * Reads and writes big-endian integers in byte arrays, copies and reverses byte ranges, and
 * encodes a Bitmap as PNG. Little-endian data is reversed with getByteHostToLittle before a reader
 * sees it.
 */
package com.jalrenex.binary;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 字节数组工具。byteArrayToInt、byte2Int、byteToInt、byte2Short、intToByteArray1 都按高位在前
 * (big-endian)；小端数据先用 getByteHostToLittle 倒序再转换。
 */
public class BinaryUtil {

	/** 复制 src 中从 off 开始的 len 个字节 */
	public static byte[] getByteHost(byte[] src, int off, int len) {
		// A negative len throws NegativeArraySizeException here, and a range past the end of src
		// makes System.arraycopy throw an IndexOutOfBoundsException.
		byte[] b = new byte[len];
		System.arraycopy(src, off, b, 0, len);
		return b;
	}

	public static byte[] getByte(byte[] src, int off, int len) {
		return getByteHost(src, off, len);
	}

	/** 字节倒序：小端 {1,0,0,0} 变为 {0,0,0,1} */
	public static byte[] getByteHostToLittle(byte[] b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++) {
			r[i] = b[b.length - 1 - i];
		}
		return r;
	}

	/** b[off..off+3] 高位在前 */
	public static int byteArrayToInt(byte[] b, int off) {
		// Each byte is masked with 0xff so its sign does not spread: {0x80,0,0,1} gives
		// 0x80000001, which is a negative int.
		return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16
				| (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
	}

	public static int byte2Int(byte[] b) {
		return byteArrayToInt(b, 0);
	}

	/** 任意长度(≤4)的无符号数，高位在前；一个字节时为 0~255 */
	public static int byteToInt(byte[] b) {
		int v = 0;
		for (int i = 0; i < b.length; i++) {
			// Example: {0x01,0xFF} gives 0x01FF, which is 511. With more than four bytes the
			// earliest ones shift out and only the last four remain.
			v = v << 8 | (b[i] & 0xff);
		}
		return v;
	}

	public static short byte2Short(byte[] b) {
		// The short cast keeps the sign, so {0xFF,0xFE} gives -2.
		return (short) ((b[0] & 0xff) << 8 | (b[1] & 0xff));
	}

	public static byte[] intToByteArray1(Integer i) {
		// Unboxing throws NullPointerException when i is null.
		int v = i;
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	/** PNG 编码 */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
