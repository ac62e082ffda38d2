/*
 * Holds fixed image settings behind one eagerly created instance: a span range from 2 to 8 and the
 * lowercase extensions jpg, jpeg and png, each returned by a getter.
 */
package com.valralio.photoframeshq.helper;

import java.util.Arrays;
import java.util.List;

public final class ImageFormats {
    private static final int MIN_SPAN = 2;
    private static final int MAX_SPAN = 8;
    private static final List<String> SUPPORTED_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png");
    public static final ImageFormats INSTANCE;

    public  final int getMinSpan() {
        return MIN_SPAN;
    }

    public final int getMaxSpan() {
        return MAX_SPAN;
    }

    public final List<String> getSupportedExtensions() {
        return SUPPORTED_EXTENSIONS;
    }

    private ImageFormats() {
    }

    static {
        INSTANCE = new ImageFormats();
    }
}
