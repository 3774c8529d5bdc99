/*
 * Stand-in for ExoPlayer r1's SmoothStreamingManifestParser, written for this project's build and
 * tests. It decodes and renders nothing; it reads only the root and Protection elements.
 */
package com.google.android.exoplayer.smoothstreaming;

import android.util.Xml;

import com.google.android.exoplayer.upstream.UriLoadable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public final class SmoothStreamingManifestParser implements UriLoadable.Parser<SmoothStreamingManifest> {

  /**
   * Throws an IOException when the root element is not SmoothStreamingMedia or the XML is
   * malformed.
   */
  @Override
  public SmoothStreamingManifest parse(String connectionUrl, InputStream inputStream)
      throws IOException {
    try {
      XmlPullParser xml = Xml.newPullParser();
      xml.setInput(inputStream, null);
      int event = xml.next();
      while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
        event = xml.next();
      }
      if (event != XmlPullParser.START_TAG || !"SmoothStreamingMedia".equals(xml.getName())) {
        throw new IOException("Not a Smooth Streaming manifest: " + connectionUrl);
      }
      while (event != XmlPullParser.END_DOCUMENT) {
        if (event == XmlPullParser.START_TAG && "Protection".equals(xml.getName())) {
          return new SmoothStreamingManifest(new SmoothStreamingManifest.ProtectionElement());
        }
        event = xml.next();
      }
      return new SmoothStreamingManifest(null);
    } catch (XmlPullParserException e) {
      throw new IOException(e);
    }
  }
}
