/*
 * Streams the update XML with a pull parser into a new VersionInfo. It copies the text of four
 * known element names wherever they occur, ignoring nesting and all other tags.
 */
package com.dalnozo.zxxt.Update;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * 解析 version.xml：
 * <update><versionCode/><displayMessage/><apkName/><downloadURL/></update>
 */
public class XMLParserUtil {

    public static VersionInfo getUpdateInfo(InputStream is) throws IOException {
        VersionInfo info = new VersionInfo();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "utf-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("versionCode".equals(name)) {
                        // A non-numeric versionCode throws NumberFormatException, which is not
                        // caught here and reaches the caller unwrapped.
                        info.setVersionCode(Integer.parseInt(parser.nextText().trim()));
                    } else if ("displayMessage".equals(name)) {
                        // Unlike the other three fields, displayMessage is not trimmed, so leading
                        // and trailing spaces and line breaks are kept.
                        info.setDisplayMessage(parser.nextText());
                    } else if ("apkName".equals(name)) {
                        info.setApkName(parser.nextText().trim());
                    } else if ("downloadURL".equals(name)) {
                        info.setDownloadURL(parser.nextText().trim());
                    }
                }
                type = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Malformed XML surfaces as an IOException with the parser exception as its cause.
            throw new IOException(e);
        }
        return info;
    }
}
