// Stand-in for the archive server client library: AuditLog, the message staged for a session's next audited operation.
package com.renlador.imisarc.client;

import java.util.ArrayList;
import java.util.List;

public class AuditLog
{
	private String mMessage;
	private List<String> mArguments = new ArrayList<>();

	public void setMessage(String value)
	{
		mMessage = value;
	}

	public void setArguments(List<String> value)
	{
		mArguments = null == value ? new ArrayList<>() : new ArrayList<>(value);
	}

	String getMessage()
	{
		return mMessage;
	}

	List<String> getArguments()
	{
		return mArguments;
	}

	/** Forgets the staged message once an operation has recorded it. */
	void clear()
	{
		mMessage = null;
		mArguments = new ArrayList<>();
	}
}
