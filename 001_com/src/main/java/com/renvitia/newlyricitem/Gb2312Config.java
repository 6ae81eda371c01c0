package com.renvitia.newlyricitem;

public final class Gb2312Config extends PlainDecoder {
	public Gb2312Config() {
		charset = "GB2312";
	}
}
