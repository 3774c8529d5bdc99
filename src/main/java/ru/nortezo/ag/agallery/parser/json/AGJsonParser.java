/*
 * Builds an AGGallery from JSON. The whole stream is read into a string, tokenized, and the root
 * object's keys are matched case-insensitively. Category and album arrays are then parsed through
 * parseCategories, parseAlbums, parseItems and parseItemAttributes in that nesting order. A root
 * that is not an object yields an empty gallery and a log entry, while JSONException is logged and
 * rethrown to the caller.
 */
package ru.nortezo.ag.agallery.parser.json;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ru.nortezo.ag.agallery.AGGallery;
import ru.nortezo.ag.agallery.data.AGAlbum;
import ru.nortezo.ag.agallery.data.AGCategory;
import ru.nortezo.ag.agallery.data.item.AGItem;
import ru.nortezo.ag.agallery.data.item.ext.AGImage;
import ru.nortezo.ag.agallery.data.item.ext.AGVideo;
import ru.nortezo.ag.agallery.parser.AGParser;

public class AGJsonParser extends AGParser {

    public AGJsonParser(Context context) {
        super(context);
    }

    @Override
    public AGGallery parse(InputStream input) throws Exception {
        AGGallery gallery = new AGGallery(mContext);

        // The stream is copied in 1024-byte chunks until read returns -1, so the whole document is
        // held in memory before parsing.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int readCount;
        byte[] buffer = new byte[1024];
        while ((readCount = input.read(buffer, 0, buffer.length)) != -1) {
            bos.write(buffer,0,readCount);
        }
        // ByteArrayOutputStream.toString() decodes with the platform default charset.
        String jsonString = bos.toString();

        // The caller's stream is closed here after a successful read. If read throws, these close
        // calls are skipped.
        input.close();
        bos.close();

        // nextValue returns whichever JSON value comes first, so a root array or bare string fails
        // the instanceof check below.
        Object json = new JSONTokener(jsonString).nextValue();

        if(json instanceof JSONObject){

            try {

                Iterator<String> keys = ((JSONObject)json).keys();
                ArrayList<AGCategory> categories = null;
                ArrayList<AGAlbum> albums = null;

                while (keys.hasNext()) {
                    String key = keys.next();

                    // Keys are lowercased before matching, so "Album" and "ALBUM" match the same
                    // case.
                    switch (key.toLowerCase()) {
                        case GALLERY:
                            // Descends into the "gallery" object and restarts iteration over its
                            // keys. Both {"gallery":{"album":[...]}} and {"album":[...]} are
                            // therefore accepted, but any outer keys after "gallery" are never
                            // visited.
                            json = ((JSONObject)json).get(key);
                            keys = ((JSONObject)json).keys();
                            break;
                        case CATEGORY:
                            categories = parseCategories(((JSONObject)json).getJSONArray(key));
                            if(categories != null && categories.size()> 0){
                                for (int i = 0; i < categories.size(); i++) {
                                    gallery.addCategory(categories.get(i));
                                }
                            }
                            break;
                        case ALBUM:
                            albums = parseAlbums(((JSONObject)json).getJSONArray(key));
                            if(albums != null && albums.size() > 0){
                                for (int i = 0; i < albums.size(); i++) {
                                    gallery.addAlbum(albums.get(i));
                                }
                            }
                            break;
                        default:
                            // Every unrecognized key is logged with this message and skipped.
                            Log.e("AGJsonParser", " \"Gallery\" key not found!");
                            break;
                    }
                }

            }
            catch (JSONException ex){
                Log.e("AGJsonParser",ex.getMessage());
                throw ex;
            }
        }
        else {
            Log.e("AGJsonParser"," Wrong json file structure!");
        }

        return gallery;
    }

    /**
     * Non-object array entries are skipped. Each object becomes an AGAlbum even if it has none of
     * the known keys, and the "data" array is set as its items only when it is non-empty.
     */
    private ArrayList<AGAlbum> parseAlbums(JSONArray jsonAlbums) throws JSONException {

        ArrayList<AGAlbum> albums = new ArrayList<>();

        for (int i = 0; i < jsonAlbums.length(); i++) {

            Object object = jsonAlbums.get(i);

            if(object instanceof JSONObject) {
                JSONObject albumObj = (JSONObject) object;
                AGAlbum album = new AGAlbum();

                Iterator<String> keys = albumObj.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    String keyLC = key.toLowerCase();
                    if(keyLC.equals(ATTR_NAME)){
                        album.setName(albumObj.getString(key));
                    }

                    if(keyLC.equals(ATTR_THUMBNAIL)){
                        album.setThumbnailPath(albumObj.getString(key));
                    }

                    if(keyLC.equals("data")){
                        ArrayList<AGItem> items = parseItems(albumObj.getJSONArray(key));
                        if(items != null && items.size() > 0){
                            album.setItems(items);
                        }
                    }
                }
                albums.add(album);
            }
        }
        return albums;
    }

    /**
     * Each array entry must be an object, or getJSONObject throws. Every "image" or "video" key
     * inside a wrapper yields one item, so [{"image":{"path":"a.jpg"}},{"video":{"path":"b.mp4"}}]
     * gives an AGImage then an AGVideo, and a wrapper with both keys yields two items.
     */
    private ArrayList<AGItem> parseItems(JSONArray jsonItems) throws JSONException {

        ArrayList<AGItem> items = new ArrayList<>();

        for (int i = 0; i < jsonItems.length(); i++) {

            JSONObject wrapper = jsonItems.getJSONObject(i);

            Iterator<String> keys = wrapper.keys();
            while (keys.hasNext()) {

                String key = keys.next();
                AGItem item;
                // itemObj stays null only on the default branch, where item is also null, so
                // parseItemAttributes always receives an object.
                JSONObject itemObj = null;
                switch (key.toLowerCase()) {
                    case IMAGE:
                        itemObj = wrapper.getJSONObject(key);
                        item = new AGImage();
                        break;

                    case VIDEO:
                        itemObj = wrapper.getJSONObject(key);
                        item = new AGVideo();
                        break;

                    default:
                        item = null;
                        break;
                }
                if (item != null) {
                    parseItemAttributes(itemObj, item);
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Same pattern as parseAlbums. Each object entry becomes an AGCategory, and its "album" key is
     * parsed by parseAlbums, with the albums attached only if there is at least one.
     */
    private ArrayList<AGCategory> parseCategories(JSONArray jsonCategories) throws JSONException {
        ArrayList<AGCategory> categories = new ArrayList<>();

        for (int i = 0; i < jsonCategories.length(); i++) {

            Object object = jsonCategories.get(i);

            if(object instanceof JSONObject){
                JSONObject categoryObj = (JSONObject) object;

                AGCategory category = new AGCategory();

                Iterator<String> keys = categoryObj.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    String keyLC = key.toLowerCase();
                    if(keyLC.equals(ATTR_NAME)){
                        category.setName(categoryObj.getString(key));
                    }

                    if(keyLC.equals(ALBUM)){
                        ArrayList<AGAlbum> albums = parseAlbums(categoryObj.getJSONArray(key));
                        if(albums != null && albums.size() > 0){
                            category.addAlbums(albums);
                        }
                    }
                }

                categories.add(category);
            }
        }

        return categories;
    }

    /**
     * Only "path" and "thumbnail" are read, case-insensitively. Other keys in the item object are
     * ignored.
     */
    private void parseItemAttributes(JSONObject itemObj, AGItem item) throws JSONException {

        Iterator<String> keys = itemObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String keyLC = key.toLowerCase();
            if (item != null) {

                if (keyLC.equals(ATTR_PATH)) {
                    item.setPath(itemObj.getString(key));
                }

                if (keyLC.equals(ATTR_THUMBNAIL)) {
                    item.setThumbnailPath(itemObj.getString(key));
                }
            }
        }
    }

}
