/*
 * Stand-in for ExoPlayer r1's MediaPresentationDescriptionParser, written for this project's build
 * and tests. It decodes and renders nothing; it checks only the MPD root element.
 */
package com.google.android.exoplayer.dash.mpd;

import android.util.Xml;

import com.google.android.exoplayer.upstream.UriLoadable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public final class MediaPresentationDescriptionParser
    implements UriLoadable.Parser<MediaPresentationDescription> {

  /**
   * Throws an IOException when the root element is not MPD or the XML is malformed.
   */
  @Override
  public MediaPresentationDescription parse(String connectionUrl, InputStream inputStream)
      throws IOException {
    try {
      XmlPullParser xml = Xml.newPullParser();
      xml.setInput(inputStream, null);
      int event = xml.next();
      while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
        event = xml.next();
      }
      if (event != XmlPullParser.START_TAG || !"MPD".equals(xml.getName())) {
        throw new IOException("Not a DASH manifest: " + connectionUrl);
      }
      return new MediaPresentationDescription();
    } catch (XmlPullParserException e) {
      throw new IOException(e);
    }
  }
}
