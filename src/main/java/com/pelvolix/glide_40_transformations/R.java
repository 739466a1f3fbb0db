package com.pelvolix.glide_40_transformations;

public final class R {
    public static final class string {
        public static final int app_name = 2131755051;
    }
}
