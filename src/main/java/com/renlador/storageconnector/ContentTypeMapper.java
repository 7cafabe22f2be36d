package com.renlador.storageconnector;

import com.renlador.annotation.NotNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * Converts legacy content types to IAC ones and vice versa.
 */
public class ContentTypeMapper
{
	/**
	 * Map from legacy to IAC content types.
	 */
	private static final Map<String, String> mFromLegacyMimes = new TreeMap<String, String>()
	{
		// Double-brace initialization makes each map an anonymous TreeMap subclass, which is why
		// it declares its own serialVersionUID.
		private static final long serialVersionUID = 2010253019180438669L;
		{
			// Every pair here needs its reverse in mToLegacyMimes, or a round trip through both
			// methods changes the type.
			this.put(
					"application/vnd.openxmlformats-officedocument.docx",
					"application/vnd.openxmlformats-officedocument.wordprocessingml.document"
					);
			this.put(
					"application/vnd.openxmlformats-officedocument.dotx",
					"application/vnd.openxmlformats-officedocument.wordprocessingml.template"
					);
			this.put(
					"application/vnd.openxmlformats-officedocument.potx",
					"application/vnd.openxmlformats-officedocument.presentationml.template"
					);
			this.put(
					"application/vnd.openxmlformats-officedocument.ppsx",
					"application/vnd.openxmlformats-officedocument.presentationml.slideshow"
					);
			this.put(
					"application/vnd.openxmlformats-officedocument.pptx",
					"application/vnd.openxmlformats-officedocument.presentationml.presentation"
					);
			this.put(
					"application/vnd.openxmlformats-officedocument.xlsx",
					"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
					);
			this.put(
					"application/vnd.openxmlformats-officedocument.xltx",
					"application/vnd.openxmlformats-officedocument.spreadsheetml.template"
					);
		}
	};

	/**
	 * Map from IAC to legacy content types.
	 */
	private static final Map<String, String> mToLegacyMimes = new TreeMap<String, String>()
	{
		// Must stay the exact inverse of mFromLegacyMimes.
		private static final long serialVersionUID = -4469827359076705371L;
		{
			this.put(
					"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
					"application/vnd.openxmlformats-officedocument.docx"
					);
			this.put(
					"application/vnd.openxmlformats-officedocument.wordprocessingml.template",
					"application/vnd.openxmlformats-officedocument.dotx"
					);
			this.put(
					"application/vnd.openxmlformats-officedocument.presentationml.template",
					"application/vnd.openxmlformats-officedocument.potx"
					);
			this.put(
					"application/vnd.openxmlformats-officedocument.presentationml.slideshow",
					"application/vnd.openxmlformats-officedocument.ppsx"
					);
			this.put(
					"application/vnd.openxmlformats-officedocument.presentationml.presentation",
					"application/vnd.openxmlformats-officedocument.pptx"
					);
			this.put(
					"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
					"application/vnd.openxmlformats-officedocument.xlsx"
					);
			this.put(
					"application/vnd.openxmlformats-officedocument.spreadsheetml.template",
					"application/vnd.openxmlformats-officedocument.xltx"
					);
		}
	};

	/**
	 * Convert a legacy content type to IAC.
	 * 
	 * @param contentType
	 *          A legacy content type.
	 *          
	 * @return If mapping is known, the IAC content type, otherwise the same 
	 * 					legacy one.
	 */
	public static @NotNull String fromLegacyContentType(@NotNull String contentType)
	{
		// Lookup is an exact, case-sensitive match under TreeMap natural ordering. Unknown types
		// pass through, so "text/plain" is returned unchanged.
		final String result = mFromLegacyMimes.get(contentType);
		return null == result ? contentType : result;
	}

	/**
	 * Convert an IAC content type to legacy.
	 * 
	 * @param contentType
	 *          An IAC content type.
	 *          
	 * @return If mapping is known, the legacy content type, otherwise the 
	 * 					same IAC one.
	 */
	public static @NotNull String toLegacyContentType(@NotNull String contentType)
	{
		// Same pass-through rule. A wordprocessingml.document type maps to the legacy docx form,
		// and anything unknown comes back as given.
		final String result = mToLegacyMimes.get(contentType);
		return null == result ? contentType : result;
	}
}
