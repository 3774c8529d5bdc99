package ru.nortezo.ag.agallery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.xmlpull.v1.XmlPullParserException;

import ru.nortezo.ag.agallery.parser.AGParser;
import ru.nortezo.ag.agallery.parser.json.AGJsonParser;
import ru.nortezo.ag.agallery.parser.xml.AGXmlParser;

/**
 * This class is responsible for gallery initialising. If initialisation was successful than
 * instance of {@link AGGallery} will be stored to {@link #gallery} field.
 *
 * The result is delivered to the listener through a {@link Handler} bound to the thread
 * that created the task.
 *
 * @see AGGallery
 */
class GalleryInitTask implements Runnable {

  /** Current Context */
  private final Context context;

  /** Path of file or url. Used when a format program determines automatically.
   * In other time value equals <code>null</code> */
  private final String url;

  /** Format of stream: 1 - XML, 2 - JSON. Any other value means an unsupported format */
  private int format;

  /** As soon as initialisation is complete, the listener will be notified */
  private final AGGallery.AGGalleryInitListener listener;
  /** Stream of gallery. Using when gallery was initializing from definite value */
  private final ByteArrayInputStream inputStream;

  /** Connection to server */
  private HttpURLConnection connection = null;

  /** Handler used to post the result to the thread that created the task */
  private final Handler handler;

  /** Initialized gallery. Returns only if initialisation was successful. Otherwise
   * returns <code>null</code> */
  private AGGallery gallery;

  /** Constructor for initialisation from stream data */
  GalleryInitTask(Context context, int format,
                  ByteArrayInputStream inputStream,
                  AGGallery.AGGalleryInitListener listener) {
    this.context = context;
    this.format = format;
    this.url = null;
    this.inputStream = inputStream;
    // Handler() binds to the Looper of the calling thread, so the task must be constructed on a
    // thread that has one. Results are then posted back there.
    this.handler = new Handler();
    this.listener = listener;
  }

  /** Constructor for initialisation from url */
  GalleryInitTask(Context context, String url,
                  AGGallery.AGGalleryInitListener listener) {
    this.context = context;
    // The format stays 0 unless the URL's extension sets it. Any other value ends in failure code
    // 3.
    this.format = 0;
    this.url = url;
    this.inputStream = null;
    this.handler = new Handler();
    this.listener = listener;
  }

  @Override
  public void run() {
    try {
      InputStream stream;

      // If url != null than load with url. Otherwise - with direct J(X)ML data
      if (url != null) {
        stream = openStream(url);
        // Automatically determine what format file
        int index = url.lastIndexOf(".");
        if (index != -1) {
          String type = url.substring(index + 1, url.length()).toLowerCase();
          int parametersStart = type.indexOf("?");
          if (parametersStart != -1) { type = type.substring(0, parametersStart); }

          if (type.equals("xml")) { format = 1; }
          else if (type.equals("json")) { format = 2; }
        }
      } else {
        stream = inputStream;
      }

      // Create the parser depending on the type of downloaded file
      AGParser parser = null;
      // A null stream (no "://" or an unknown protocol) and an unsupported format both report code
      // 3.
      if (stream != null) {
        if (format == 1) {
          parser = new AGXmlParser(context);
        } else if (format == 2) {
          parser = new AGJsonParser(context);
        }

        // If the parser was created successfully, then we assume you can load
        if (parser != null) {
          // The gallery is assigned before the completion callback is posted, so the handler
          // thread reads the parsed result.
          gallery = parser.parse(stream);

          if (handler != null) { handler.post(new CompleteInitRunnable()); }
        } else {
          // 3 - unsupported source
          if (handler != null) { handler.post(new FailInitRunnable(3)); }
        }
      } else {
        if (handler != null) { handler.post(new FailInitRunnable(3)); }
      }
    } catch (UnknownHostException e) {
      // The UnknownHostException and FileNotFoundException catches must stay above the IOException
      // catch, because both are its subclasses.
      Log.e("AGGalleryInitTask", String.valueOf(e.getMessage()));
      // 0 - connection error
      if (handler != null) { handler.post(new FailInitRunnable(0)); }
    } catch (FileNotFoundException e) {
      Log.e("AGGalleryInitTask", String.valueOf(e.getMessage()));
      // 1 - file error
      if (handler != null) { handler.post(new FailInitRunnable(1)); }
    } catch (IOException e) {
      Log.e("AGGalleryInitTask", String.valueOf(e.getMessage()));
      if (handler != null) { handler.post(new FailInitRunnable(3)); }
    } catch (XmlPullParserException e) {
      Log.e("AGGalleryInitTask", String.valueOf(e.getMessage()));
      // 2 - parse error
      if (handler != null) { handler.post(new FailInitRunnable(2)); }
    } catch (Exception e) {
      Log.e("AGGalleryInitTask", String.valueOf(e.getMessage()));
      if (handler != null) { handler.post(new FailInitRunnable(3)); }
    } finally {
      // A connection exists only for http and https sources. By this point parsing has already
      // finished.
      if (connection != null) { connection.disconnect(); }
    }
  }

  /**
   * A convenient method for opening InputStream. In method is supported
   * http(s), file, assets protocols
   *
   * @param path Value from which we want to open a stream
   *
   * @return Opened stream. If failed - <code>null</code>
   *
   * @throws IOException Exception if a file does not exist or
   * connection failed
   */
  private InputStream openStream(String path) throws IOException {
    InputStream stream = null;

    // A path without "://" or with another protocol leaves the type at -1 and returns null.
    int index = path.indexOf("://");
    if (index != -1) {
      String protocol = path.substring(0, index).toLowerCase();
      String specPath = path.substring(index + 3);

      int type = -1;
      switch (protocol) {
        case "http":
          type = 2;
          break;
        case "https":
          type = 3;
          break;
        case "file":
          type = 1;
          break;
        case "assets":
          type = 0;
          break;
      }

      switch (type) {
        case 0:
          stream = context.getAssets().open(specPath);
          break;
        case 1:
          stream = new FileInputStream(specPath);
          break;
        case 2:
        case 3:
          ConnectivityManager connectivityManager =
              (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
          // If internet access - true
          if (networkInfo != null && networkInfo.isConnected()) {
            // Download the file from server and read it
            URL urlObject = new URL(path);
            connection = (HttpURLConnection) urlObject.openConnection();
            stream = connection.getInputStream();
            if (stream != null) {
              // Save downloaded file to internal storage, to access without the internet
              cacheStream(specPath, new BufferedInputStream(stream));
              // The returned stream is the cached file, not the network stream. cacheStream has
              // already read the response to its end and closed it.
              stream = openCachedStream(specPath);
            }
          } else {
            // If cached file was not found, it's considered that the gallery initialization
            // failed - an exception
            stream = openCachedStream(specPath);
            if (stream == null) { throw new UnknownHostException(); }
          }
          break;
      }
    }

    return stream;
  }

  /**
   * A convenient method for loading cached file
   *
   * @param path Cached path
   *
   * @return Stream of data. In case of failure - <code>null</code>
   */
  private InputStream openCachedStream(String path) {
    int lastDivider = path.lastIndexOf(File.separator);
    // Only the last path segment names the cache file. Example: "h/x/g.json" becomes "g.json" in
    // the app's data directory.
    if (lastDivider != -1) { path = path.substring(lastDivider + 1); }
    InputStream stream = null;
    try {
      stream = openStream("file://" + context.getApplicationInfo().dataDir + File.separator + path);
    } catch (IOException e) { // If file does not exist
      Log.e("AGGalleryInitTask", e.getMessage());
    }

    return stream;
  }

  /**
   * A convenient method of saving InputStream to the file system
   *
   * @param path Path with which to save the file
   * @param stream Stream of data to save to a file system
   */
  private void cacheStream(String path, InputStream stream) throws IOException {
    int lastDivider = path.lastIndexOf(File.separator);
    // This must derive the same file name as openCachedStream, or the cached copy would never be
    // found.
    if (lastDivider != -1) { path = path.substring(lastDivider + 1); }
    String filePath = context.getApplicationInfo().dataDir + File.separator + path;

    // The download goes to a side file that replaces the cached copy only once it is complete,
    // so a dropped connection leaves the earlier copy intact.
    File partFile = new File(filePath + ".part");
    OutputStream outputStream = new FileOutputStream(partFile);

    byte data[] = new byte[2048];
    int count;
    try {
      while ((count = stream.read(data, 0, data.length)) != -1) {
        // Only count bytes are written, because the last read usually fills less than the
        // 2048-byte buffer.
        outputStream.write(data, 0, count);
      }
    } finally {
      stream.close();
      outputStream.close();
    }
    if (!partFile.renameTo(new File(filePath))) {
      throw new IOException("Can't replace cached file " + filePath);
    }
  }

  /**
   * This method is to obtain the gallery after successful initialization
   *
   * @return Initialized gallery, if the initialization was successful.
   * In the case of a failed initialization - <code>null</code>
   */
  AGGallery getGallery() {
    // This stays null until a parse succeeds.
    return gallery;
  }

  /** Doing some work after failure initialisation */
  private class FailInitRunnable implements Runnable {

    /** Type of error */
    private final int errorCode;

    /** Constructor for failure callback */
    FailInitRunnable(int errorCode) {
      this.errorCode = errorCode;
    }

    // as soon as initialisation is a failed
    // it notifies the listener
    @Override
    public void run() {
      listener.onFailInit(errorCode);
    }
  }

  /** Doing some work after success initialisation */
  private class CompleteInitRunnable implements Runnable {

    // as soon as initialisation is complete
    // it notifies the listener
    @Override
    public void run() {
      listener.onCompleteInit(gallery);
    }
  }
}
