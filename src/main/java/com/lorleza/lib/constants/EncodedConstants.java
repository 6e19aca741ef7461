/*
 * Builds string constants when the class loads by passing byte arrays through
 * ByteStringDecoder.decode, then aliases them as event names, intent actions and extra keys. Three
 * decoded strings get the random salt appended, so these action names are fixed within one loaded
 * class but usually differ between processes and launches. Code that sends and receives these
 * intents must therefore read the fields in the same process instead of storing the strings.
 */
package com.lorleza.lib.constants;

import com.lorleza.lib.util.ByteStringDecoder;

import java.util.Random;

/**
 * Decoded string constants; some carry a random per-process suffix.
 */
public final class EncodedConstants {
    
    /**
     * A value from 0 to 999, drawn once per class load; with salt 42, a decoded string "x" becomes
     * "x42".
     */
    public static final int salt = new Random().nextInt(1000);

    public static final String keyOne = ByteStringDecoder.decode(new byte[] {});

    public static final String keyTwo = ByteStringDecoder.decode(new byte[] {});

    public static final String saltedKeyOne = ByteStringDecoder.decode(new byte[] {}) + salt;

    public static final String saltedKeyTwo = ByteStringDecoder.decode(new byte[] {}) + salt;

    public static final String saltedKeyThree = ByteStringDecoder.decode(new byte[] {}) + salt;

    public static final String keyFour = ByteStringDecoder.decode(new byte[] {});

    public static final String keyFive = ByteStringDecoder.decode(new byte[] {});

    public static final String keySix = ByteStringDecoder.decode(new byte[] {});

    public static final String keySeven = ByteStringDecoder.decode(new byte[] {});

    public static final String keyEight = ByteStringDecoder.decode(new byte[] {});

    public static final String keyNine = ByteStringDecoder.decode(new byte[] {});

    public static final String keyTen = ByteStringDecoder.decode(new byte[] {});

    public static final byte[][] encodedTable = {};

    /** Events the receiver hands to the listeners: content tap and swipe. */
    public static final String openAction = "open";

    public static final String dismissAction = "dismiss";

    /**
     * Plain aliases, so firstEvent equals "open" and secondEvent equals "dismiss".
     */
    public static final String firstEvent = openAction;

    public static final String secondEvent = dismissAction;

    /** The actions and extras NotificationBuilder puts on its intents, as NotificationReceiver reads them. */
    public static final String firstEventAction = saltedKeyTwo;

    public static final String secondEventAction = saltedKeyOne;

    public static final String valueChangedAction = saltedKeyThree;

    /**
     * The extra keys carry no salt, so they do not change between launches.
     */
    public static final String intExtraKey = keyTwo;

    public static final String stringExtraKey = keyOne;
}
