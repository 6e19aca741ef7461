package com.lorleza.geek.app.constant;

import com.lorleza.lib.util.ByteStringDecoder;

public final class Constants {

	public final static String decryptedA = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedB = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedC = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedD = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedE = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedF = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedG = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedH = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedI = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedJ = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedK = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedL = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedM = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedN = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedO = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedP = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedQ = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedR = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedS = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedT = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedU = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedV = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedW = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedX = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedY = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedZ = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperA = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperB = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperC = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperD = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperE = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperF = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperG = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperH = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperI = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperJ = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperK = decryptedUpperJ + ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperL = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperM = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperN = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperO = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperP = ByteStringDecoder.decode(new byte[] {});

}
