package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.services.IDirectoryEntity;

import java.util.Calendar;

/**
 * Move details about entity's previous location
 */
public interface IMoveDetails {
	/**
	 * Classification Code before move
	 */
	@NotNull
	String getClassificationCode();
	/**
	 * Public Classification Code before move
	 */
	@NotNull
	String getPublicClassificationCode();

	/**
	 * Agent who triggered this move operation
	 */
	@NotNull
	IDirectoryEntity getAgent();

	/**
	 * Move reason
	 */
	@NotNull
	String getReason();

	/**
	 * Timestamp of the move operation
	 */
	@NotNull
	Calendar moved();
}
