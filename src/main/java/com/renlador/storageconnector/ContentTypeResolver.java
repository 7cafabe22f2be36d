package com.renlador.storageconnector;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Class responsible for mapping extensions to content types and vice versa.
 */
class ContentTypeResolver implements IContentTypeResolver
{
	private static final String PACKAGE = "com.renlador.storageconnector";
	// Mime to Extension map resource file
	private static final String MIME2EXT = "Mime2Ext";
	// Extension to Mime map resource file
	private static final String EXT2MIME = "Ext2Mime";
	// Singleton instance
	private static final ContentTypeResolver mInstance;
	// Initialize singleton instance
	static
	{
		// Built eagerly when the class loads. ResourceBundle.getBundle throws
		// MissingResourceException if either bundle is absent, which fails class initialization.
		mInstance = new ContentTypeResolver();
	}
	// Mime to Extension map
	private ResourceBundle mMime2Ext;
	// Extension to Mime map
	private ResourceBundle mExt2Mime;
	// Custom resolver responsible for mapping extension to content types and vice
	// versa.
	private IContentTypeResolver mCustomResolver;
	
	private ContentTypeResolver()
	{
		mMime2Ext = ResourceBundle.getBundle(PACKAGE + "." + MIME2EXT);
		mExt2Mime = ResourceBundle.getBundle(PACKAGE + "." + EXT2MIME);
		mCustomResolver = null;
	}
	
	/**
	 * Gets the singleton instance.
	 * 
	 * @return Singleton instance.
	 */
	public static ContentTypeResolver getInstance()
	{
		return mInstance;
	}

	/**
	 * Gets the custom resolver responsible for mapping content types to 
	 * extension and vice versa.
	 * 
	 * @return A custom content type resolver or null if there's not such.
	 */
	public synchronized @Nullable IContentTypeResolver getCustomResolver()
	{
		return mCustomResolver;
	}

	/**
	 * Sets the custom resolver responsible for mapping content types to 
	 * extension and vice versa.
	 * 
	 * @param value
	 *          A custom content type resolver or null if there's not such.
	 */
	public synchronized void setCustomResolver(@Nullable IContentTypeResolver value)
	{
		mCustomResolver = value;
	}

	/**
	 * Gets the preferable extension of a content type.
	 * 
	 * @param contentType
	 *          A content type.
	 *          
	 * @return The preferable extension or null if there's not such.
	 */
	@Override
	public String getExtension(@NotNull String contentType)
	{
		if (null == contentType)
			throw new NullPointerException("contentType is a null reference.");
		
		final List<String> list = getExtensions(contentType);
		// The first entry of the list is the preferred extension; an empty list gives null.
		return 0 == list.size() ? null : list.get(0);
	}

	/**
	 * Gets the content type extensions.
	 * 
	 * @param contentType
	 *          A content type.
	 *          
	 * @return A list of extensions according to a content type or an empty list if
	 * 					there's not such.
	 */
	@Override
	public synchronized @NotNull List<String> getExtensions(@NotNull String contentType)
	{
		if (null == contentType)
			throw new NullPointerException("contentType is a null reference.");
		
		List<String> result = new ArrayList<>();
		// A custom resolver takes precedence. The built-in bundle is consulted only when it
		// returns an empty list, and a non-empty list is returned as is.
		if (null != mCustomResolver) result.addAll(mCustomResolver.getExtensions(contentType));
		if (0 == result.size())
		{
			final String ext = mMime2Ext.containsKey(contentType) ? mMime2Ext.getString(contentType) : "";
			if (0 < ext.length())
			{
				// Bundle values are comma-separated; each entry is lowercased and given a leading
				// dot, so "Doc,DOT" yields ".doc" and ".dot".
				final String[] extensions = ext.toLowerCase().split(",");
				for (final String extension : extensions)
					result.add("." + extension);
			}
		}
		return result;
	}

	/**
	 * Gets the preferable content type of an extension.
	 * 
	 * @param extension
	 *          An extension.
	 *          
	 * @return The preferable content type or null if there's not such.
	 */
	@Override
	public String getContentType(@NotNull String extension)
	{
		if (null == extension)
			throw new NullPointerException("extension is a null reference.");
		
		final List<String> list = getContentTypes(extension);
		// Preference is list order, as in getExtension: the first entry wins, and null comes back
		// when there is none.
		return 0 == list.size() ? null : list.get(0);
	}

	/**
	 * Gets the extension content types.
	 * 
	 * @param extension
	 *          An extension.
	 *          
	 * @return A list of content types according to an extension.
	 */
	@Override
	public synchronized @NotNull List<String> getContentTypes(@NotNull String extension)
	{
		if (null == extension)
			throw new NullPointerException("extension is a null reference.");
		
		List<String> result = new ArrayList<>();
		if (null != mCustomResolver) result.addAll(mCustomResolver.getContentTypes(extension));
		if (0 == result.size())
		{
			// Strips at most one leading dot and lowercases, so ".PDF" and "pdf" look up the same
			// key.
			final String ext = extension.startsWith(".") ? extension.substring(1) : extension;
			final String mime = mExt2Mime.containsKey(ext.toLowerCase()) ? mExt2Mime.getString(ext.toLowerCase()) : "";
			if (0 < mime.length())
			{
				// Content types are split on commas but, unlike extensions, not lowercased.
				final String[] contentTypes = mime.split(",");
				for (final String contentType : contentTypes)
					result.add(contentType);
			}
		}
		return result;
	}
}
