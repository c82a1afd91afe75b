/*
 * Turns an update XML stream into a flat map from each direct child element of the root to that
 * element's text, read as UTF-8 with a pull parser.
 */
package net.syreno.AppAutoupdate;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 解析版本更新文件LeaderApplicationUpdate.xml：根元素下每个子元素的名称→文本
 */
public class ParseXmlService {
	public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inStream, "UTF-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			// Depth 2 selects children of the root only, and a repeated name keeps the last text.
			// nextText leaves the parser on the end tag, so the following next() moves past it.
			if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
				String name = parser.getName();
				hashMap.put(name, parser.nextText());
			}
			event = parser.next();
		}
		return hashMap;
	}
}
