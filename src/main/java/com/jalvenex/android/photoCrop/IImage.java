package com.jalvenex.android.photoCrop;

/**
 * One image of an {@link IImageList}.
 */
public interface IImage {
}
