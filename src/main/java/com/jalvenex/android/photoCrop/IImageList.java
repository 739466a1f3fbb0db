/*
 * Declares a parcelable list of images that is opened against a ContentResolver and closed again,
 * with lookup by index or Uri, bucket ids, thumbnail checks that may throw IOException, and
 * removal.
 */
package com.jalvenex.android.photoCrop;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

public interface IImageList extends Parcelable {
    void open(ContentResolver cr);
    void close();
    boolean isEmpty();
    void deactivate();
    
    HashMap<String,String> getBucketIds();
    IImage getImageForUri(Uri url);
    int getCount();
    int getImageIndex(IImage img);
    IImage getImageAt(int i);
    void checkThumbnail(int i) throws IOException;
    boolean removeImage(IImage img);
    boolean removeImageAt(int i);
}
