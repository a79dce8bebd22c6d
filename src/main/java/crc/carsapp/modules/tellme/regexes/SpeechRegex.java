/*
 * Holds one text substitution rule, built from the pattern and template attributes of an XML
 * element, and applies it with String.replaceAll.
 */
package crc.carsapp.modules.tellme.regexes;

import android.util.AttributeSet;

import org.jetbrains.annotations.NotNull;

class SpeechRegex {

	@NotNull private String m_pattern = "";
	@NotNull private String m_template = "";
	
	SpeechRegex(@NotNull AttributeSet attributeSet) {
		String name;
		String value;
		int count = attributeSet.getAttributeCount();
		for (int index = 0; index < count; index++) {
			name = attributeSet.getAttributeName(index);
			if ("pattern".equals(name)) {
				value = attributeSet.getAttributeValue(index);
				m_pattern = value;
			} else if ("template".equals(name)) {
				value = attributeSet.getAttributeValue(index);
				m_template = value;
			}
		}
	}

	@NotNull
	String escape(@NotNull String inputString) {
		// The template uses replaceAll replacement syntax, so $1 inserts the first captured group
		// and a literal dollar sign must be escaped.
		return inputString.replaceAll(m_pattern, m_template);
	}
}
