package com.lorleza.geek.ui.sdk.constant;

import com.lorleza.lib.util.ByteStringDecoder;

public final class SdkConstants {

	// Decoded once when the class is loaded
	public static final String lookupKey01 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey02 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey03 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey04 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey05 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey06 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey07 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey08 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey09 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey10 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey11 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey12 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey13 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey14 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey15 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey16 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey17 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey18 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey19 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey20 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey21 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey22 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey23 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey24 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey25 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey26 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey27 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey28 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey29 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey30 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey31 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey32 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey33 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey34 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey35 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey36 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey37 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey38 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey39 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey40 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey41 = ByteStringDecoder.decode(new byte[]{});

}
