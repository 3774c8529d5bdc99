/*
 * Base for gallery parsers: it keeps the Context and the lowercase key names that subclasses match
 * against, and each subclass implements parse to turn a stream into an AGGallery.
 */
package ru.nortezo.ag.agallery.parser;

import android.content.Context;

import java.io.InputStream;

import ru.nortezo.ag.agallery.AGGallery;

public abstract class AGParser {

    protected static final String ATTR_PATH = "path";
    protected static final String ATTR_THUMBNAIL = "thumbnail";
    protected static final String ATTR_NAME = "name";

    protected static final String GALLERY = "gallery";
    protected static final String CATEGORY = "category";
    protected static final String ALBUM = "album";
    protected static final String IMAGE = "image";
    protected static final String VIDEO = "video";

    protected Context mContext;


    public AGParser(Context context) {
        mContext = context;
    }

    public abstract AGGallery parse(InputStream input) throws Exception;

}
