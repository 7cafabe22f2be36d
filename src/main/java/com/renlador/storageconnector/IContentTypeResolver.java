package com.renlador.storageconnector;

import com.renlador.annotation.NotNull;

import java.util.List;

/**
 * Identifies type and extensions for MIME types.
 */
public interface IContentTypeResolver {
	/**
	 * Gets a file extension associated with the specified MIME type.
	 * 
	 * @param contentType The MIME type for which to identify file extension.
	 * 
	 * @return The file extension associated with the specified content type,
	 *         or null if none is associated.
	 */
	public String
	getExtension (
		@NotNull String contentType
		);
	
	/**
	 * Gets the list of file extensions associated with the specified MIME type.
	 * 
	 * @param contentType The MIME type for which to identify file extensions.
	 * 
	 * @return The list of file extensions associated with the specified MIME
	 *         type.  This method never returns null.
	 */
	@NotNull
	public List<String>
	getExtensions (
		@NotNull String contentType
		);
	
	/**
	 * Gets a MIME type associated with the specified file extension.
	 * 
	 * @param extension The file extension for which to identify MIME type.
	 * 
	 * @return The MIME type associated with the specified file extension,
	 * 		   or null if none is associated.
	 */
	public String
	getContentType (
		@NotNull String extension
		);
	
	/**
	 * Gets the list of MIME types associated with the specified extension.
	 * 
	 * @param extension The file extension for which to identify MIME types.
	 * 
	 * @return The list of MIME types associated with the specified file 
	 *         extension.  This method never returns null.
	 */
	@NotNull
	public List<String>
	getContentTypes (
		@NotNull String extension
		);
	
	} /* IContentTypeResolver */
