/*
 * Builds the shared SpeechRegexes from the XML resource tellme_speech_regexes. Each regex start
 * tag becomes one SpeechRegex, and list order follows document order. That order matters because
 * SpeechRegexes.escape feeds the output of each rule into the next. Any parse or read error is
 * logged and rethrown, so no partial rule list is ever returned.
 */
package crc.carsapp.modules.tellme.regexes;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import crc.apikit.CrcLogger;
import crc.carsapp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class SpeechRegexesFactory {

    private static final String LOG_TAG = "SpeechRegexFactory";
	
	@NotNull
	public static SpeechRegexes createSpeechRegexes(@NotNull Context context) {
		Resources r = context.getResources();
		XmlResourceParser xmlParser = r.getXml(R.xml.tellme_speech_regexes);
		List<SpeechRegex> speechRegexes = new ArrayList<>();

		try {
			int eventType;
			// The do-while calls next() before testing, so the loop handles END_DOCUMENT itself
			// and then stops.
			do {
				eventType = xmlParser.next();

				if (eventType == XmlPullParser.START_TAG
						&& "regex".equals(xmlParser.getName())) {
					// The parser is passed as the AttributeSet, which only works while it sits on
					// the regex start tag, so the attributes read belong to that element.
					SpeechRegex txt = new SpeechRegex(xmlParser);
					speechRegexes.add(txt);
				}

			} while (eventType != XmlPullParser.END_DOCUMENT);

		} catch (XmlPullParserException e) {
            CrcLogger.LOG_ERROR(LOG_TAG, "TellMe regexes parsing error with the xml parser\n" + e);
            // Wrapping the error as an unchecked exception lets getInstance callers skip handling
            // it; the app fails instead of speaking unescaped text.
            throw new IllegalStateException("TellMe regexes parsing error", e);
		} catch (IOException e) {
            CrcLogger.LOG_ERROR(LOG_TAG, "TellMe regexes parsing error with file IO\n" + e);
            throw new IllegalStateException("TellMe regexes parsing error", e);
		} finally {
			// The parser is closed on success and on both error paths.
			xmlParser.close();
		}

		return new SpeechRegexes(speechRegexes);
	}

}
