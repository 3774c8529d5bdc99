package ru.nortezo.ag.agallery.parser.xml;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

import ru.nortezo.ag.agallery.AGGallery;
import ru.nortezo.ag.agallery.data.AGAlbum;
import ru.nortezo.ag.agallery.data.AGCategory;
import ru.nortezo.ag.agallery.data.item.AGItem;
import ru.nortezo.ag.agallery.data.item.ext.AGImage;
import ru.nortezo.ag.agallery.data.item.ext.AGVideo;
import ru.nortezo.ag.agallery.parser.AGParser;

/**
 * Reads the structure that AGJsonParser reads, as XML: a gallery element holding category
 * (attribute name) and album elements; a category holds albums; an album (name, thumbnail) holds
 * image and video elements (path, thumbnail). Element and attribute names match in any case.
 * Malformed XML throws XmlPullParserException.
 */
public class AGXmlParser extends AGParser {

    public AGXmlParser(Context context) {
        super(context);
    }

    @Override
    public AGGallery parse(InputStream input) throws Exception {
        AGGallery gallery = new AGGallery(mContext);

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, null);

            // The category and the album being read; an album outside any category goes straight
            // to the gallery.
            AGCategory category = null;
            AGAlbum album = null;

            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    switch (parser.getName().toLowerCase()) {
                        case CATEGORY:
                            category = new AGCategory();
                            category.setName(getAttribute(parser, ATTR_NAME));
                            break;
                        case ALBUM:
                            album = new AGAlbum();
                            album.setName(getAttribute(parser, ATTR_NAME));
                            album.setThumbnailPath(getAttribute(parser, ATTR_THUMBNAIL));
                            break;
                        // Items outside an album are skipped.
                        case IMAGE:
                            if (album != null) { album.addItem(readItem(parser, new AGImage())); }
                            break;
                        case VIDEO:
                            if (album != null) { album.addItem(readItem(parser, new AGVideo())); }
                            break;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    switch (parser.getName().toLowerCase()) {
                        // The category is added once its albums are in, so they join the gallery's
                        // album list too.
                        case CATEGORY:
                            gallery.addCategory(category);
                            category = null;
                            break;
                        case ALBUM:
                            if (category != null) {
                                category.addAlbum(album);
                            } else {
                                gallery.addAlbum(album);
                            }
                            album = null;
                            break;
                    }
                }
            }
        } finally {
            input.close();
        }

        return gallery;
    }

    private AGItem readItem(XmlPullParser parser, AGItem item) {
        item.setPath(getAttribute(parser, ATTR_PATH));
        item.setThumbnailPath(getAttribute(parser, ATTR_THUMBNAIL));
        return item;
    }

    /** Returns the value of the attribute whose lowercased name is given, or <code>null</code>. */
    private String getAttribute(XmlPullParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).toLowerCase().equals(name)) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }
}
