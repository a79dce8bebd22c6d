package crc.carsapp.modules.tellme.conditions;

import android.content.Context;
import android.content.res.XmlResourceParser;

import crc.apikit.CrcLogger;
import crc.carsapp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.jetbrains.annotations.NotNull;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Creates a list of condition obsevers, based on a config file.
 */
public class KnowledgeConeConditionObserverFactory {
    private static final String LOG_TAG = "KnowledgeConeConditionObserverFactory";


    /**
     * Creates the condition observers if possible, otherwise throws an exception.
     *
     * @param context The context.
     * @param executor The executor this factory will use for any executable code that's generated.
     * @param listener The listener that the observers will notify when the conditions are met.
     * @return A list of conditions.
     */
    public static List<KnowledgeConeConditionObserver> createConditionObservers(@NotNull final Context context, @NotNull final ScheduledThreadPoolExecutor executor, @NotNull final KnowledgeConeConditionObserverListener listener) {
        // Each condition element in this resource becomes one observer, in document order. With
        // none, the list is empty.
        XmlResourceParser parser = context.getResources().getXml(R.xml.tellme_knowledge_cone_conditions);
        List<KnowledgeConeConditionObserver> observers = new ArrayList<>();

        try {
            int next = -1;
            while ((next = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (next == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("condition".equals(name)) {
                        // The parser is passed as the AttributeSet while it sits on this start
                        // tag. The constructor must read the attributes before next() is called
                        // again.
                        KnowledgeConeConditionObserver newConditionObserver = new KnowledgeConeConditionObserver(parser, executor, listener);
                        observers.add(newConditionObserver);
                    }
                }
            }
        } catch (XmlPullParserException e) {
            CrcLogger.LOG_ERROR(LOG_TAG, "TellMe settings parsing error with the XML parser\n" + e);
            throw new IllegalStateException("TellMe settings parsing error", e);
        } catch (IOException e) {
            CrcLogger.LOG_ERROR(LOG_TAG, "TellMe settings parsing error with the file IO\n" + e);
            throw new IllegalStateException("TellMe settings parsing error", e);
        } finally {
            // The parser is closed on both the success and the failure paths.
            parser.close();
        }

        return observers;
    }
}
