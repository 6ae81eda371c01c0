/*
 * A PlainDecoder whose only change is setting its charset field to GB2312.
 */
package com.renvitia.newlyricitem;

public final class Gb2312Decoder extends PlainDecoder {
	public Gb2312Decoder() {
		charset = "GB2312";
	}
}
