/*
 * Tests the connector's content-type resolver. It maps content types to extensions and back from
 * its bundled tables, reads extensions case-insensitively and returns null for unknown entries. A
 * custom resolver, when set, is asked first, and whatever it does not answer falls back to the
 * bundles. The file also checks the mapping between legacy and current OOXML content type names.
 */
package com.renlador.storageconnector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ContentTypesTest
{
	private static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
	private static final String LEGACY_DOCX = "application/vnd.openxmlformats-officedocument.docx";

	/** A caller's resolver that knows only "application/pdf", as ".custom". */
	private static final class PdfResolver implements IContentTypeResolver
	{
		@Override
		public String getExtension(String contentType)
		{
			// The single-value lookups return the first list entry, or null when the list is
			// empty.
			final List<String> list = getExtensions(contentType);
			return list.isEmpty() ? null : list.get(0);
		}

		@Override
		public List<String> getExtensions(String contentType)
		{
			final List<String> result = new ArrayList<>();
			if ("application/pdf".equals(contentType))
				result.add(".custom");
			return result;
		}

		@Override
		public String getContentType(String extension)
		{
			final List<String> list = getContentTypes(extension);
			return list.isEmpty() ? null : list.get(0);
		}

		@Override
		public List<String> getContentTypes(String extension)
		{
			// An empty list here means no reverse lookup is answered, so every content-type lookup
			// by extension falls back to the bundles.
			return List.of();
		}
	}

	// Extensions and content types from the bundles, null for unknown ones, and a custom
	// resolver that is asked first.
	@Test
	void resolvesExtensionsAndContentTypes()
	{
		final StorageConnector connector = StorageConnector.getInstance();
		final IContentTypeResolver resolver = connector.getContentTypeResolver();

		assertEquals(".pdf", resolver.getExtension("application/pdf"));
		// Lists come back in bundle order, and getExtension returns the first of them.
		assertEquals(List.of(".jpg", ".jpeg", ".jpe"), resolver.getExtensions("image/jpeg"));
		// The upper-case extension still finds the type, so extension lookup ignores case.
		assertEquals(DOCX, resolver.getContentType(".DOCX"));
		assertNull(resolver.getExtension("application/x-unknown"));
		assertNull(resolver.getContentType(".unknown"));

		final PdfResolver custom = new PdfResolver();
		// The resolver fetched earlier is reused after this call and picks up the custom one, so
		// it consults the connector's current setting on each lookup.
		connector.setCustomContentTypeResolver(custom);
		try
		{
			assertSame(custom, connector.getCustomContentTypeResolver());
			assertEquals(".custom", resolver.getExtension("application/pdf"));
			// What the custom resolver does not know still comes from the bundles.
			assertEquals(".txt", resolver.getExtension("text/plain"));
			// The extension is given without its leading dot and still resolves.
			assertEquals("application/pdf", resolver.getContentType("pdf"));
		}
		finally
		{
			// Reset on the shared connector, so other tests see the bundles alone.
			connector.setCustomContentTypeResolver(null);
		}
	}

	// Legacy OOXML names map to the current ones and back; other types pass through.
	@Test
	void mapsLegacyContentTypes()
	{
		assertEquals(DOCX, ContentTypeMapper.fromLegacyContentType(LEGACY_DOCX));
		assertEquals(LEGACY_DOCX, ContentTypeMapper.toLegacyContentType(DOCX));
		assertEquals("text/plain", ContentTypeMapper.fromLegacyContentType("text/plain"));
		assertEquals("text/plain", ContentTypeMapper.toLegacyContentType("text/plain"));
		// The current name from the mapping is one the resolver knows, so the legacy type resolves
		// to ".docx".
		assertEquals(".docx", StorageConnector.getInstance().getContentTypeResolver()
				.getExtension(ContentTypeMapper.fromLegacyContentType(LEGACY_DOCX)));
	}
}
