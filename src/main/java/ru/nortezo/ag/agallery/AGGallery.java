package ru.nortezo.ag.agallery;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import ru.nortezo.ag.agallery.data.AGAlbum;
import ru.nortezo.ag.agallery.data.AGCategory;

/**
 * A gallery: its title, its categories and every album it holds, whether the album came inside a
 * category or alone. Albums without a category are filed under the category named by
 * {@link R.string#ag_null_category}. It is parcelable, so it travels in the extras of
 * {@link AGGalleryActivity}.
 *
 * @see GalleryInitTask
 */
public class AGGallery implements Parcelable {

  /** Заголовок галереи */
  private final String title;

  /** Name of the category that holds the albums added without one */
  private final String nullCategoryName;

  /** Категории галереи, по одной на имя */
  private final ArrayList<AGCategory> categories;

  /** Все альбомы галереи в порядке добавления */
  private final ArrayList<AGAlbum> albums;

  public static final Creator<AGGallery> CREATOR = new Creator<AGGallery>() {
    @Override
    public AGGallery createFromParcel(Parcel in) {
      return new AGGallery(in);
    }

    @Override
    public AGGallery[] newArray(int size) {
      return new AGGallery[size];
    }
  };

  /**
   * Creates an empty gallery. Its title and the name of the category of albums that have none are
   * read from the library's string resources.
   */
  public AGGallery(Context context) {
    title = context.getString(R.string.ag_gallery_title);
    nullCategoryName = context.getString(R.string.ag_null_category);
    categories = new ArrayList<>();
    albums = new ArrayList<>();
  }

  /** Must read in the order writeToParcel writes: title, null category name, categories, albums. */
  protected AGGallery(Parcel in) {
    title = in.readString();
    nullCategoryName = in.readString();
    categories = in.createTypedArrayList(AGCategory.CREATOR);
    albums = in.createTypedArrayList(AGAlbum.CREATOR);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(title);
    dest.writeString(nullCategoryName);
    dest.writeTypedList(categories);
    dest.writeTypedList(albums);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Starts loading a gallery from a path with the protocol assets://, file://, http:// or
   * https://; the extension .xml or .json chooses the parser. The work runs on a background
   * thread, and the listener is called on the calling thread, which must have a Looper.
   *
   * @param context Context
   * @param path Путь к файлу галереи
   * @param listener Слушатель результата загрузки
   */
  public static void init(Context context, String path, AGGalleryInitListener listener) {
    new Thread(new GalleryInitTask(context, path, listener)).start();
  }

  /**
   * Starts loading a gallery from its text, as {@link #init(Context, String, AGGalleryInitListener)}
   * does from a path.
   *
   * @param format 1 - XML, 2 - JSON; any other value fails with code 3
   * @param data Текст галереи
   */
  public static void init(Context context, int format, String data, AGGalleryInitListener listener) {
    ByteArrayInputStream stream = new ByteArrayInputStream(data.getBytes(Charset.forName("UTF-8")));
    new Thread(new GalleryInitTask(context, format, stream, listener)).start();
  }

  /**
   * Initialises the Universal Image Loader singleton that the adapters and the slider pages use.
   * Its memory and disk caches serve the DisplayImageOptions that ask for them.
   *
   * @param debug If <code>true</code>, the loader writes debug logs
   */
  public static void initImageLoader(Context context, boolean debug) {
    ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context.getApplicationContext());
    if (debug) { builder.writeDebugLogs(); }
    ImageLoader.getInstance().init(builder.build());
  }

  public String getTitle() {
    return title;
  }

  public ArrayList<AGCategory> getCategories() {
    return categories;
  }

  public ArrayList<AGAlbum> getAlbums() {
    return albums;
  }

  /**
   * Adds a category. If the gallery already holds a category of the same name, the albums join
   * that one instead. Either way they also join {@link #getAlbums()}.
   */
  public void addCategory(AGCategory category) {
    AGCategory existing = findCategory(category.getName());
    if (existing == null) {
      categories.add(category);
    } else {
      existing.addAlbums(category.getAlbums());
    }
    albums.addAll(category.getAlbums());
  }

  /**
   * Adds an album without a category: it joins {@link #getAlbums()} and the category named by
   * {@link R.string#ag_null_category}, which is created when first needed.
   */
  public void addAlbum(AGAlbum album) {
    AGCategory nullCategory = findCategory(nullCategoryName);
    if (nullCategory == null) {
      nullCategory = new AGCategory(nullCategoryName, new ArrayList<AGAlbum>());
      categories.add(nullCategory);
    }
    nullCategory.addAlbum(album);
    albums.add(album);
  }

  private AGCategory findCategory(String name) {
    for (AGCategory category : categories) {
      if (TextUtils.equals(category.getName(), name)) { return category; }
    }
    return null;
  }

  /** Receives the result of {@link #init}, on the thread that called it. */
  public interface AGGalleryInitListener {
    void onCompleteInit(AGGallery gallery);

    /**
     * @param reason 0 - connection error, 1 - file error, 2 - parse error, 3 - other error or
     * unsupported source
     */
    void onFailInit(int reason);
  }
}
