package crc.carsapp.modules.tellme.regexes;

import android.content.Context;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SpeechRegexes {
    @Nullable private static SpeechRegexes SHARED_INSTANCE;

    /**
     * Factory method object to construct the shared SpeechRegexes
     * @param context a non null context with accessible resources
     * @return the shared speech regexes
     */
    @NotNull
    public static SpeechRegexes getInstance(@NotNull Context context) {
        // Built lazily on first use from that call's context. Later calls return the same instance
        // whatever context they pass.
        if (SHARED_INSTANCE == null) {
            SHARED_INSTANCE = SpeechRegexesFactory.createSpeechRegexes(context);
        }
        return SHARED_INSTANCE;
    }

	private final List<SpeechRegex> m_speechRegexes;

	/**
	 * Only callable from the SpeechRegexesFactory to process the String
	 * @param speechRegexes a non null list of speech regexes
	 */
	SpeechRegexes(@NotNull List<SpeechRegex> speechRegexes) {
		m_speechRegexes = speechRegexes;
	}

    @NotNull
	public String escape(@NotNull String inputString) {
		String outputString = inputString;
		// Rules apply in file order and each sees the output of the previous one, so reordering
		// them can change the result. An empty list returns the input unchanged.
		for (SpeechRegex speechRegex : m_speechRegexes) {
			outputString = speechRegex.escape(outputString);
		}
		return outputString;
	}

}
