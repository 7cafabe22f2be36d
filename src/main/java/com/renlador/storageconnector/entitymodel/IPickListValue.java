package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;

import java.util.Locale;

/**
 * Interface for pick list value
 */
public interface IPickListValue {
	/**
	 * The pick list value's key
	 */
	String getKey();

	/**
	 * The pick list value's value
	 */
	@NotNull
	Object getValue();

	/**
	 * Whether pick list value is default
	 */
	boolean isDefault();

	/**
	 * Get the pick list value's key for a specific locale
	 * @param locale locale, might be null
	 */
	String getKey(@Nullable Locale locale);
}
