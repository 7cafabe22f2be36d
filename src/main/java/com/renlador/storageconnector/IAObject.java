/*
 * Adapts an archive client object to the connector's Document model, either creating a new object
 * under a profile and MIME type or opening an existing one by id. Both constructors funnel into
 * initialize. It borrows a session from the store's pool, copies the store's audit message and
 * arguments onto it, makes the client call, clears the store's audit log and returns the session
 * to the pool. It then derives extensions and MIME types through the content type resolver. The
 * session reference stays in a field and is used later by the data streams and by save, whose
 * wrappers take the session lock around each client call. Move and delete close the object first,
 * and close may autosave through save.
 */
package com.renlador.storageconnector;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.imisarc.client.IAObjectAccess;
import com.renlador.imisarc.client.IAObjectIdEncoding;
import com.renlador.imisarc.client.IAObjectIdKind;
import com.renlador.imisarc.client.IAObjectIdType;
import com.renlador.imisarc.client.IAObjectOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

///////////////////////////////////////////////////////////////////////////////

class IAObject
	extends Document
{
	///////////////////////////////////////////////////////////////////////////

	private enum IAObjectDisposition
	{
		/**
		 * CREATE builds a new object from a profile and MIME type; OPEN opens an existing object
		 * by id. The constructors and move pick one to choose the branch in initialize.
		 */
		CREATE,
		OPEN
	}
	
	///////////////////////////////////////////////////////////////////////////
	
	class IAObjectDataInputStream
		extends InputStream
	{
		/////////////////////////////////////////////////////////////////////
		
		IAObjectDataInputStream(
			@NotNull IACSession session,
			@NotNull InputStream in)
		{
			// Both arguments are checked eagerly, so every later call can use the session and
			// client stream without null tests.
			if (null == session)
				throw new NullPointerException("session is a null reference.");
			if (null == in)
				throw new NullPointerException("in is a null reference.");
			
			// The session is the one that produced the client stream; its lock guards every call
			// forwarded to that stream.
			this.mSession = session;
			this.mIn = in;
			this.mClosed = false;
		}
		
		/////////////////////////////////////////////////////////////////////
		
		@Override
		public synchronized void close()
			throws IOException
		{
			// Unlike the usual InputStream contract, a second close throws IOException instead of
			// returning quietly.
			IAObject.mLog.entering(getClass().getName(), "close");
			try
			{
				if (this.mClosed)
					throw new IOException("Stream is closed.");

				// The session lock is held only for the client close and is released in finally
				// even if that close throws.
				this.mSession.lock();
				try
				{
					this.mIn.close();
				}
				finally
				{
					this.mSession.unlock();
				}
				// The flag is set only after the client close succeeds. If it fails, the wrapper
				// stays open and a later close retries the client stream.
				this.mClosed = true;
			}
			finally
			{
				IAObject.mLog.exiting(getClass().getName(), "close");
			}
		}
		
		/////////////////////////////////////////////////////////////////////

		@Override
		public int read()
			throws IOException
		{
			int result = -1;
			IAObject.mLog.entering(getClass().getName(), "read");
			try
			{
				// Reads after close fail here, before any lock is taken.
				if (this.mClosed)
					throw new IOException("Stream is closed.");

				//---- BEGIN SYNCHRONIZED ----
				synchronized (this.mIn)
				{
					// The order is the stream's monitor first, then the session lock. Concurrent
					// readers of one wrapper queue on the monitor instead of on the shared
					// session, and the session is locked only for the single client call.
					this.mSession.lock();
					try
					{
						// The client's end-of-stream value (-1) is returned unchanged.
						result = this.mIn.read();
					}
					finally
					{
						this.mSession.unlock();
					}
				}
				//---- END SYNCRHONIZED ----
			}
			finally
			{
				IAObject.mLog.exiting(getClass().getName(), "read", result);
			}
			return result;
		}
		
		/////////////////////////////////////////////////////////////////////

		@Override
		public int read(
			@NotNull byte[] b)
			throws IOException
		{
			int result = -1;
			IAObject.mLog.entering(getClass().getName(), "read", b);
			try
			{
				if (this.mClosed)
					throw new IOException("Stream is closed.");
				// A null buffer is rejected before the lock is taken, so no lock is held while the
				// exception is thrown.
				if (null == b)
					throw new NullPointerException("b is a null reference.");

				//---- BEGIN SYNCHRONIZED ----
				synchronized (this.mIn)
				{
					this.mSession.lock();
					try
					{
						// The whole buffer is offered to the client stream, which may fill only
						// part of it; the count it returns is passed back as is.
						result = this.mIn.read(b);
					}
					finally
					{
						this.mSession.unlock();
					}
				}
				//---- END SYNCRHONIZED ----
			}
			finally
			{
				IAObject.mLog.exiting(getClass().getName(), "read", result);
			}
			return result;
		}
		
		/////////////////////////////////////////////////////////////////////

		@Override
		public int read(
			@NotNull byte[] b,
			int off,
			int len)
			throws IOException
		{
			int result = -1;
			IAObject.mLog.entering(
				getClass().getName(), "read",
				new Object[]
				{
					b, off, len
				});
			try
			{
				if (this.mClosed)
					throw new IOException("Stream is closed.");
				if (null == b)
					throw new NullPointerException("b is a null reference.");
				// The argument checks run before any lock. Example: off 4 and len 8 on a 10-byte
				// buffer gives 12 > 10, so the call throws. A zero len passes the checks and goes
				// to the client stream.
				if (0 > off)
					throw new IndexOutOfBoundsException("off is negative.");
				if (0 > len)
					throw new IndexOutOfBoundsException("len is negative.");
				if ((off + len) > b.length)
					throw new IndexOutOfBoundsException(
						"off+len is greater than the length of b.");
					
				//---- BEGIN SYNCHRONIZED ----
				synchronized (this.mIn)
				{
					this.mSession.lock();
					try
					{
						// Locking follows the same order as the single-byte read: the stream
						// monitor, then the session lock.
						result = this.mIn.read(b, off, len);
					}
					finally
					{
						this.mSession.unlock();
					}
				}
				//---- END SYNCRHONIZED ----
			}
			finally
			{
				IAObject.mLog.exiting(getClass().getName(), "read", result);
			}
			return result;
		}

		/////////////////////////////////////////////////////////////////////
		
		private IACSession mSession;
		/**
		 * The client stream owned by this wrapper; it is also the monitor that serializes reads.
		 */
		private final InputStream mIn;
		/**
		 * Set only by a successful close; checked at the start of every read.
		 */
		private boolean mClosed;
		
		///////////////////////////////////////////////////////////////////////////
	}
	
	///////////////////////////////////////////////////////////////////////////
	
	class IAObjectDataOutputStream
		extends OutputStream
	{
		/////////////////////////////////////////////////////////////////////
		
		IAObjectDataOutputStream(
			@NotNull IACSession session,
			@NotNull OutputStream out)
		{
			// Both arguments are checked eagerly, so write, flush and close can forward without
			// null tests.
			if (null == session)
				throw new NullPointerException("session is a null reference.");

			if (null == out)
				throw new NullPointerException("out is a null reference.");
			
			// The session is the one that produced the client output stream; its lock guards every
			// forwarded call.
			this.mSession = session;
			this.mOut = out;
			this.mClosed = false;
		}
		
		/////////////////////////////////////////////////////////////////////
		
		@Override
		public synchronized void close()
			throws IOException
		{
			IAObject.mLog.entering(getClass().getName(), "close");
			try
			{
				// A second close throws IOException instead of returning quietly.
				if (this.mClosed)
					throw new IOException("Stream is closed.");

				this.mSession.lock();
				try
				{
					// Closing the client stream under the session lock; any pending bytes go
					// through while the lock is held.
					this.mOut.close();
				}
				finally
				{
					this.mSession.unlock();
				}
				// The flag is set only after a successful client close, so a failed close can be
				// retried.
				this.mClosed = true;
			}
			finally
			{
				IAObject.mLog.exiting(getClass().getName(), "close");
			}
		}
		
		/////////////////////////////////////////////////////////////////////
		
		@Override
		public synchronized void flush()
			throws IOException
		{
			IAObject.mLog.entering(getClass().getName(), "flush");
			try
			{
				// Flushing a closed wrapper fails here, before the session lock is taken.
				if (this.mClosed)
					throw new IOException("Stream is closed.");

				this.mSession.lock();
				try
				{
					// The flush is forwarded under the session lock, like every other client call
					// on this session.
					this.mOut.flush();
				}
				finally
				{
					this.mSession.unlock();
				}
			}
			finally
			{
				IAObject.mLog.exiting(getClass().getName(), "flush");
			}
		}

		/////////////////////////////////////////////////////////////////////
		
		@Override
		public void write(
			int b)
			throws IOException
		{
			IAObject.mLog.entering(
				getClass().getName(), "write", Integer.valueOf(b));
			try
			{
				// Writes after close fail here, before any lock is taken.
				if (this.mClosed)
					throw new IOException("Stream is closed.");
				
				//---- BEGIN SYNCHRONIZED ----
				synchronized (this.mOut)
				{
					// The order is the stream's monitor first, then the session lock, matching the
					// input wrapper.
					this.mSession.lock();
					try
					{
						this.mOut.write(b);
					}
					finally
					{
						this.mSession.unlock();
					}
				}
				//---- END SYNCRHONIZED ----
			}
			finally
			{
				IAObject.mLog.exiting(getClass().getName(), "write");
			}
		}
		
		/////////////////////////////////////////////////////////////////////

		@Override
		public void write(
			@NotNull byte[] b)
			throws IOException
		{
			IAObject.mLog.entering(getClass().getName(), "write", b);
			try
			{
				// There is no separate null check here; a null array reaches the client stream's
				// write.
				if (this.mClosed)
					throw new IOException("Stream is closed.");

				//---- BEGIN SYNCHRONIZED ----
				synchronized (this.mOut)
				{
					this.mSession.lock();
					try
					{
						this.mOut.write(b);
					}
					finally
					{
						this.mSession.unlock();
					}
				}
				//---- END SYNCRHONIZED ----
			}
			finally
			{
				IAObject.mLog.exiting(getClass().getName(), "write");
			}
		}
		
		/////////////////////////////////////////////////////////////////////

		@Override
		public void write(
			@NotNull byte[] b,
			int off,
			int len)
			throws IOException
		{
			IAObject.mLog.entering(
				getClass().getName(), "write",
				new Object[]
				{
					b, off, len
				});
			try
			{
				if (this.mClosed)
					throw new IOException("Stream is closed.");
				// The argument checks run before any lock. Example: off 6 and len 5 on a 10-byte
				// array gives 11 > 10, so the call throws.
				if (null == b)
					throw new NullPointerException("b is a null reference.");
				if (0 > off)
					throw new IndexOutOfBoundsException("off is negative.");
				if (0 > len)
					throw new IndexOutOfBoundsException("len is negative.");
				if ((off + len) > b.length)
					throw new IndexOutOfBoundsException(
						"off+len is greater than the length of b.");
					
				//---- BEGIN SYNCHRONIZED ----
				synchronized (this.mOut)
				{
					this.mSession.lock();
					try
					{
						// The byte range is forwarded in one call while both the monitor and the
						// session lock are held.
						this.mOut.write(b, off, len);
					}
					finally
					{
						this.mSession.unlock();
					}
				}
				//---- END SYNCRHONIZED ----
			}
			finally
			{
				IAObject.mLog.exiting(getClass().getName(), "write");
			}
		}
		
		/////////////////////////////////////////////////////////////////////

		private IACSession mSession;
		/**
		 * The client output stream owned by this wrapper; it is also the monitor that serializes
		 * writes.
		 */
		private final OutputStream mOut;
		/**
		 * Set only by a successful close; checked by write and flush.
		 */
		private boolean mClosed;
		
		///////////////////////////////////////////////////////////////////////////
	}
	
	///////////////////////////////////////////////////////////////////////////

	IAObject(
		@NotNull Storage parent,
		@NotNull String profile,
		@NotNull String mime,
		@Nullable Map options)
		throws LoginException, StorageConnectorException, IOException
	{
		// A created object is always opened read-write, and that mode is what initialize receives.
		super(parent, DocumentAccess.READ_WRITE);
		
		if (null == profile)
			throw new NullPointerException("profile is a null reference.");
		if (null == mime)
			throw new NullPointerException("mime is a null reference.");

		// No id exists yet, so an empty string is passed. The id is only filled in by save from
		// the committed client object.
		this.initialize(
			"",
			profile,
			mime,
			super.getAccessMode(),
			options,
			IAObjectDisposition.CREATE);
	}

	///////////////////////////////////////////////////////////////////////////

	IAObject(
		@NotNull Storage parent,
		@NotNull String objectId,
		DocumentAccess mode,
		@Nullable Map options)
		throws LoginException, StorageConnectorException, IOException
	{
		// The caller's mode is recorded by the superclass and also mapped to a client access mode
		// in initialize.
		super(parent, mode);
		
		if (null == objectId)
			throw new NullPointerException("objectId is a null reference.");

		// Profile and MIME type are passed empty because the open branch reads the MIME type back
		// from the client object.
		this.initialize(
			objectId,
			"",
			"",
			mode,
			options,
			IAObjectDisposition.OPEN);
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	protected void finalize()
		throws Throwable
	{
		try
		{
			// An object still open at finalization is closed, which can autosave pending changes.
			// Any failure is swallowed so the superclass finalize still runs.
			if (!super.isClosed())
			{
				try
				{
					this.close();
				}
				catch (Throwable exception)
				{
				}
			}
		}
		finally
		{
			super.finalize();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	
	private synchronized void initialize(
		String objectId,
		@NotNull String profile,
		@NotNull String mime,
		DocumentAccess mode,
		@Nullable Map options,
		IAObjectDisposition disposition)
		throws LoginException, StorageConnectorException, IOException
	{		
		// A sorted copy of the caller's map is kept so move and delete can reuse the same options
		// later. Building the TreeMap needs mutually comparable, non-null keys.
		this.mOptions = (null == options ? null : new TreeMap(options));
		
		// Without caller options, null is handed to the client instead of an empty options object.
		IAObjectOptions objectOptions =
			(null == options ? null : readObjectOptions(options));

		// The store must be an IAStorage; otherwise this cast throws ClassCastException.
		IASessionPool sessionPool =
			((IAStorage) getStore()).getSessionPool();

		if (IAObjectDisposition.CREATE == disposition)
		{
			try
			{
				this.mIACSession = sessionPool.getSession();
				try
				{
					// The store's pending audit message and arguments are copied onto the session,
					// so the client call below is recorded with them.
					this.mIACSession.getAuditLog().setMessage(
						getStore().getAuditLog().getMessage());
					
					this.mIACSession.getAuditLog().setArguments(
						getStore().getAuditLog().getArguments());

					try
					{
					// The connector MIME type is converted to the client's legacy form before the
					// create.
					this.mIACObject = this.mIACSession.objectCreate(
						profile,
						ContentTypeMapper.toLegacyContentType(mime),
						objectOptions);
					}
					finally
					{
						// The store's audit log is cleared whether or not the client call
						// succeeds, so one audit entry serves one operation.
						getStore().getAuditLog().clear();
					}
				}
				finally
				{
					// The session goes back to the pool even on failure. The field still refers to
					// it, and the data streams and save use it afterwards.
					sessionPool.releaseSession(this.mIACSession);
				}
			}
			catch (IAClientException exception)
			{
				// Client failures are wrapped with the host, profile and MIME type for the error
				// message.
				throw new StorageConnectorException(
					"ERR_IASESSION_OBJCREATE", exception,
						new Object[]
						{
							((IAStorage) getStore()).getHost(),
							profile,
							mime
						});
			}

			// A new object counts as modified, so close with autosave commits it.
			super.setIsNew(true);
			super.setIsModified(true);
		}
		else // IAObjectDisposition.OPEN == disposition
		{
			IAObjectAccess iacMode;
			// Connector access modes map one-to-one to client modes. Any value not listed falls
			// back to read-only.
			switch (mode)
			{
				case READ:
					iacMode = IAObjectAccess.READ;
					break;

				case WRITE:
					iacMode = IAObjectAccess.WRITE;
					break;

				case READ_WRITE:
					iacMode = IAObjectAccess.READ_WRITE;
					break;

				default:
					iacMode = IAObjectAccess.READ;
					break;
			}
			
			try
			{				
				this.mIACSession = sessionPool.getSession();
				try
				{
					this.mIACSession.getAuditLog().setMessage(
						getStore().getAuditLog().getMessage());
					
					this.mIACSession.getAuditLog().setArguments(
						getStore().getAuditLog().getArguments());

					try
					{
						// The client object is opened under the session in the mapped mode, with
						// the parsed id options.
						this.mIACObject =
							this.mIACSession.objectOpen(
								objectId, iacMode, objectOptions);
					}
					finally
					{
						getStore().getAuditLog().clear();
					}
				}
				finally
				{
					sessionPool.releaseSession(this.mIACSession);
				}
			}
			catch (IAClientException exception)
			{
				// Open failures are wrapped with the id, host and requested mode.
				throw new StorageConnectorException(
					"ERR_IASESSION_OBJOPEN", exception,
						new Object[]
						{
							objectId, ((IAStorage) getStore()).getHost(), mode
						});
			}

			// For an opened object the MIME type argument was empty, so it is replaced by the one
			// stored on the client object.
			mime = this.mIACObject.getMime();

			// Only an opened object gets its id here; a created object keeps a null id until save.
			this.mId = objectId;

			super.setIsNew(false);
			super.setIsModified(false);
		}
		
		// The legacy MIME type is converted back before lookup, so both branches resolve through
		// the same connector form.
		IContentTypeResolver contentTypeResolver =
			StorageConnector.getInstance().getContentTypeResolver();
		
		List<String> extensions = new ArrayList<String>();
		for (String extension :
			contentTypeResolver.getExtensions(
				ContentTypeMapper.fromLegacyContentType(mime)))
				extensions.add(extension);
		
		super.setExtensions(extensions.toArray(new String[extensions.size()]));
		
		// When extensions exist, the MIME list is every type the resolver gives for the first
		// extension. Example: if the lookup yields extensions {x, y}, the MIME types come from x
		// alone. With no extensions, the list holds only the converted MIME type.
		if (0 < super.getExtensions().length)
		{
			List<String> contentTypes = new ArrayList<String>();
			for (String contentType :
				contentTypeResolver.getContentTypes(super.getExtensions()[0]))
				contentTypes.add(contentType);
		
			super.setMimes(contentTypes.toArray(new String[contentTypes.size()]));
			
		}
		else
		{
			super.setMimes(new String[]
			{
				ContentTypeMapper.fromLegacyContentType(mime)
			});
		}

		
		// The open flag is set last, so if a client call fails the document keeps whatever closed
		// state it had. This matters for the reopen in move.
		super.setIsClosed(false);
	}
	
	///////////////////////////////////////////////////////////////////////////
	
	static IAObjectOptions
	readObjectOptions(
		@NotNull Map options)
	{
		// Each of the three keys is optional. With none present, an empty options object is
		// returned rather than null.
		IAObjectOptions result = new IAObjectOptions();

		// The string value is parsed by StorageConnector. Only ID192 and ID256 are mapped; any
		// other parsed value throws IllegalArgumentException.
		if (options.containsKey("ObjectIdType"))
		{
			ObjectIdType objIdType =
				StorageConnector.readOptionObjectIdType(options);
			
			switch (objIdType)
			{
				case ID192:
					result.setIdType(IAObjectIdType.ID192);
					break;
					
				case ID256:
					result.setIdType(IAObjectIdType.ID256);
					break;
					
				default:
					throw new IllegalArgumentException(
						"OPTION_OBJECT_IDTYPE value is invalid.");
			}
			
			// Each applied option is logged at INFO with its parsed value.
			mLog.logEntry(
				Level.INFO,
				IAObject.class.getName(),
				"readObjectOptions",
				"OPTION_OBJECT_IDTYPE value is {0}.",
				objIdType);			
		}
		
		// Only BASE16, BASE64 and BASE85 are mapped; any other parsed value throws.
		if (options.containsKey("ObjectIdEncoding"))
		{
			ObjectIdEncoding objIdEncoding =
				StorageConnector.readOptionObjectIdEncoding(options);
			
			switch (objIdEncoding)
			{
				case BASE16:
					result.setIdEncoding(IAObjectIdEncoding.BASE16);
					break;
					
				case BASE64:
					result.setIdEncoding(IAObjectIdEncoding.BASE64);
					break;
					
				case BASE85:
					result.setIdEncoding(IAObjectIdEncoding.BASE85);
					break;
					
				default:
					throw new IllegalArgumentException(
						"OPTION_OBJECT_IDENCODING value is invalid.");
			}
		
			mLog.logEntry(
				Level.INFO,
				IAObject.class.getName(),
				"readObjectOptions",
				"OPTION_OBJECT_IDENCODING value is {0}.",
				objIdEncoding);			
		}
		
		// UNKNOWN, INTERNAL and EXTERNAL are mapped one-to-one; any other parsed value throws.
		if (options.containsKey("ObjectIdKind"))
		{
			ObjectIdKind objIdKind =
				StorageConnector.readOptionObjectIdKind(options);
			
			switch (objIdKind)
			{
				case UNKNOWN:
					result.setIdKind(IAObjectIdKind.UNKNOWN);
					break;
					
				case INTERNAL:
					result.setIdKind(IAObjectIdKind.INTERNAL);
					break;
					
				case EXTERNAL:
					result.setIdKind(IAObjectIdKind.EXTERNAL);
					break;
					
				default:
					throw new IllegalArgumentException(
						"OPTION_OBJECT_IDKIND value is invalid.");
			}

			mLog.logEntry(
				Level.INFO,
				IAObject.class.getName(),
				"readObjectOptions",
				"OPTION_OBJECT_IDKIND value is {0}.",
				objIdKind);			
		}
		
		return result;
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public synchronized String getId()
		throws StorageConnectorException
	{
		try
		{
			// A created object has no id until save commits it and copies the client's id.
			if (super.isNew())
				throw new StorageConnectorException("ERR_IAOBJECT_NOTSAVED");
			
			return this.mId;
		}
		catch (StorageConnectorException exception)
		{
			// The failure is logged at SEVERE and rethrown unchanged, as in the other public
			// methods.
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "getId", exception);
			throw exception;
		}
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public synchronized long getSize()
		throws StorageConnectorException
	{
		try
		{
			// The check must come first, because close sets the client object to null.
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IAOBJECT_CLOSED");
	
			// The size is read from the client object at call time; no copy is kept here.
			return this.mIACObject.getSize();
		}
		catch (StorageConnectorException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "getSize", exception);
			throw exception;
		}
	}

	///////////////////////////////////////////////////////////////////////////

	@NotNull
	@Override
	public synchronized Date getCreated()
		throws StorageConnectorException
	{
		try
		{
			// This always throws; the catch only logs before rethrowing.
			throw new StorageConnectorException("ERR_GLOB_UNSUPPORTED");
		}
		catch (StorageConnectorException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "getCreated",
				exception);
			throw exception;
		}
	}

	///////////////////////////////////////////////////////////////////////////

	@NotNull
	@Override
	public synchronized Date getModified()
		throws StorageConnectorException
	{
		try
		{
			// Always unsupported; the exception is logged and rethrown.
			throw new StorageConnectorException("ERR_GLOB_UNSUPPORTED");
		}
		catch (StorageConnectorException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "getModified",
				exception);
			throw exception;
		}
	}

	///////////////////////////////////////////////////////////////////////////

	@NotNull
	@Override
	public synchronized Date getLastAccessed()
		throws StorageConnectorException
	{
		try
		{
			// Always unsupported; the exception is logged and rethrown.
			throw new StorageConnectorException("ERR_GLOB_UNSUPPORTED");
		}
		catch (StorageConnectorException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "getLastAccessed",
				exception);
			throw exception;
		}
	}

	///////////////////////////////////////////////////////////////////////////

	@NotNull
	@Override
	public synchronized InputStream getInputDataStream()
		throws StorageConnectorException, IOException
	{
		InputStream result = null;
		mLog.entering(this.getClass().getName(), "getInputDataStream");
		try
		{
			// The check must come first, because the client object is null after close.
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IAOBJECT_CLOSED");
			
			InputStream in;
			try
			{
				in = this.mIACObject.getInputStream();
			}
			catch (IAClientException exception)
			{
				throw new StorageConnectorException(
					"ERR_IAOBJECT_INSTREAM", exception);
			}

			// Each call wraps a fresh client stream around the shared session, so streams from one
			// object contend for the same session lock.
			result = new IAObjectDataInputStream(this.mIACSession, in);

			return result;
		}
		catch (StorageConnectorException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "getInputDataStream",
				exception);
			throw exception;
		}
		catch (IOException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "getInputDataStream",
				exception);
			throw exception;
		}
		catch (RuntimeException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "getInputDataStream",
				exception);
			throw exception;
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(), "getInputDataStream", result);			
		}
	}

	///////////////////////////////////////////////////////////////////////////

	@NotNull
	@Override
	public synchronized OutputStream getOutputDataStream()
		throws StorageConnectorException, IOException
	{
		OutputStream result = null;
		mLog.entering(this.getClass().getName(), "getOutputDataStream");
		try
		{
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IAOBJECT_CLOSED");
			
			OutputStream out;
			try
			{
				// Each call asks the client for a new output stream; failures are wrapped as
				// ERR_IAOBJECT_OUTSTREAM.
				out = this.mIACObject.getOutputStream();
			}
			catch (IAClientException exception)
			{
				throw new StorageConnectorException(
					"ERR_IAOBJECT_OUTSTREAM", exception);
			}

			// Taking the stream is a change (the client replaces the data on the next commit), so
			// close with autosave commits an opened object as well as a created one.
			super.setIsModified(true);

			// The wrapper shares this object's session; its writes lock that session per call.
			result = new IAObjectDataOutputStream(this.mIACSession, out);
			
			return result;
		}
		catch (StorageConnectorException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "getOutputDataStream",
				exception);
			throw exception;
		}
		catch (IOException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "getOutputDataStream",
				exception);
			throw exception;
		}
		catch (RuntimeException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "getOutputDataStream",
				exception);
			throw exception;
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(), "getOutputDataStream", result);			
		}
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	@NotNull
	public synchronized Document clone(
		DocumentAccess mode)
		throws StorageConnectorException
	{
		mLog.entering(this.getClass().getName(), "clone", mode);
		try
		{
			// Cloning is always unsupported; the finally still logs the exit.
			throw new StorageConnectorException("ERR_GLOB_UNSUPPORTED");
		}
		catch (StorageConnectorException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "clone", exception);
			throw exception;
		}
		finally
		{
			mLog.exiting(this.getClass().getName(), "clone");
		}
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public synchronized void move(
		@NotNull String profile)
		throws LoginException, StorageConnectorException, IOException
	{
		mLog.entering(this.getClass().getName(), "move", profile);
		try
		{
			// The argument is checked before the state checks, so a null profile on a closed
			// object gives a NullPointerException.
			if (null == profile)
				throw new NullPointerException(
					"profile is a null reference.");
			
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IAOBJECT_CLOSED");
			
			// A created object has no id yet, so it cannot be moved until saved.
			if (super.isNew())
				throw new StorageConnectorException("ERR_IAOBJECT_MOVEISNEW");

			// Closing first may autosave pending changes, so the move acts on committed data.
			this.close();
			
			// The store's audit message and arguments are captured here and restored after
			// moveObject. That way initialize copies the same values onto the session for the
			// reopen.
			String message = getStore().getAuditLog().getMessage();
			List<String> arguments = getStore().getAuditLog().getArguments();

			getStore().moveObject(
				this.mId, profile);

			getStore().getAuditLog().setMessage(message);
			getStore().getAuditLog().setArguments(arguments);

			// The object is reopened by the same id in the current access mode with the stored
			// options. Afterwards it is neither new nor modified.
			this.initialize(
				this.mId,
				"",
				"",
				getAccessMode(),
				this.mOptions,
				IAObjectDisposition.OPEN);
		}
		catch (StorageConnectorException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "move", exception);
			throw exception;
		}
		catch (IOException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "move", exception);
			throw exception;
		}
		catch (RuntimeException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "move", exception);
			throw exception;
		}
		finally
		{
			mLog.exiting(this.getClass().getName(), "move");
		}
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public synchronized void delete()
		throws LoginException, StorageConnectorException, IOException
	{
		mLog.entering(this.getClass().getName(), "delete");
		try
		{
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IAOBJECT_CLOSED");
			
			// Autosave is switched off around close so pending changes are discarded instead of
			// committed just before deletion. The finally restores it even if close fails.
			boolean autosave = super.getAutoSave();
			super.setAutoSave(false);
			try
			{
				this.close();
			}
			finally
			{
				super.setAutoSave(autosave);
			}
			
			// A never-saved object exists only in this session, so closing it is all the deletion
			// it needs.
			if (!super.isNew())
				getStore().deleteObject(this.mId, this.mOptions);
		}
		catch (StorageConnectorException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "delete", exception);
			throw exception;
		}
		catch (IOException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "delete", exception);
			throw exception;
		}
		catch (RuntimeException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "delete", exception);
			throw exception;
		}
		finally
		{
			mLog.exiting(this.getClass().getName(), "delete");
		}
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public synchronized void save()
		throws LoginException, StorageConnectorException, IOException
	{
		mLog.entering(this.getClass().getName(), "save");
		try
		{
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IAOBJECT_CLOSED");
	
			try
			{
				// A commit happens only for a new object, or for one the client reports as
				// modified and not opened read-only. Example: an opened READ object with client
				// changes is not committed, while a new object always is. The superclass modified
				// flag is not consulted here.
				if (super.isNew() ||
					(mIACObject.isModified() &&
					(DocumentAccess.READ != super.getAccessMode())))
				{
					if (super.isNew())
					{
						mLog.logEntry(
							Level.INFO,
							this.getClass().getName(),
							"save",
							"INF_IAOBJECT_SAVENEWBEGIN",
							((IAStorage) getStore()).getHost());
					}
					else
					{
						mLog.logEntry(
							Level.INFO,
							this.getClass().getName(),
							"save",
							"INF_IAOBJECT_SAVEBEGIN",
							new Object[]
							{
								this.mId,
								((IAStorage) getStore()).getHost()
							});
					}

					// The store's audit values are copied onto the session just before commit, so
					// the commit is recorded with them.
					this.mIACSession.getAuditLog().setMessage(
						getStore().getAuditLog().getMessage());
					
					this.mIACSession.getAuditLog().setArguments(
						getStore().getAuditLog().getArguments());

					try
					{
						this.mIACObject.commit();
					}
					finally
					{
						// The store's audit log is cleared whether the commit succeeds or fails.
						getStore().getAuditLog().clear();
					}

					if (super.isNew())
					{
						// The id reported here comes from the client, since mId is still null for
						// a new object.
						mLog.logEntry(
							Level.INFO,
							this.getClass().getName(),
							"save",
							"INF_IAOBJECT_SAVENEWEND",
							new Object[]
							{
								this.mIACObject.getId(),
								((IAStorage) getStore()).getHost()
							});
					}
					else
					{
						mLog.logEntry(
							Level.INFO,
							this.getClass().getName(),
							"save",
							"INF_IAOBJECT_SAVEEND",
							new Object[]
							{
								this.mId,
								((IAStorage) getStore()).getHost()
							});
					}

					// The id is copied and the new flag cleared only after logging, so the log
					// step above still picks the new-object message.
					if (super.isNew())
					{
						this.mId = this.mIACObject.getId();
						super.setIsNew(false);
					}
						
					// Clearing the flag stops close with autosave from committing again.
					super.setIsModified(false);
				}
			}
			catch (IAClientException exception)
			{
				// After a failed commit the new flag is still set, so the error code tells a first
				// save apart from an update.
				if (super.isNew())
				{
					throw new StorageConnectorException(
						"ERR_IAOBJECT_COMMITNEW", exception,
							((IAStorage) getStore()).getHost());
				}
				else
				{
					throw new StorageConnectorException(
						"ERR_IAOBJECT_COMMIT", exception,
							new Object[]
							{
								this.mId,
								((IAStorage) getStore()).getHost()
							});
				}
			}
		}
		catch (StorageConnectorException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "save", exception);
			throw exception;
		}
		catch (IOException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "save", exception);
			throw exception;
		}
		catch (RuntimeException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "save", exception);
			throw exception;
		}
		finally
		{
			mLog.exiting(this.getClass().getName(), "save");
		}
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public synchronized void close()
		throws LoginException, StorageConnectorException, IOException
	{
		mLog.entering(this.getClass().getName(), "close");
		try
		{
			// Closing an already closed object does nothing, so close can be called repeatedly and
			// from finalize.
			if (!super.isClosed())
			{
				// If this save throws, the client object is not closed and the document stays
				// open.
				if (super.isModified() && super.getAutoSave())
					this.save();
	
				mLog.logEntry(
					Level.INFO,
					this.getClass().getName(),
					"close",
					"INF_IAOBJECT_CLOSEBEGIN",
					new Object[]
					{
						this.mId,
						((IAStorage) getStore()).getHost()
					});
	
				try
				{
					// Client close failures are wrapped with the id and host. The document then
					// stays marked open with its client object intact.
					this.mIACObject.close();
				}
				catch (IAClientException exception)
				{
					throw new StorageConnectorException(
						"ERR_IAOBJECT_CLOSE", exception,
							new Object[]
							{
								this.mId,
								((IAStorage) getStore()).getHost()
							});
				}
	
				// After this, every method that touches the client object must check isClosed
				// first.
				this.mIACObject = null;
				
				super.setIsClosed(true);
				
				mLog.logEntry(
					Level.INFO,
					this.getClass().getName(),
					"close",
					"INF_IAOBJECT_CLOSEEND",
					new Object[]
					{
						this.mId,
						((IAStorage) getStore()).getHost()
					});			
			}
		}
		catch (StorageConnectorException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "close", exception);
			throw exception;
		}
		catch (IOException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "close", exception);
			throw exception;
		}
		catch (RuntimeException exception)
		{
			mLog.logError(
				Level.SEVERE, this.getClass().getName(), "close", exception);
			throw exception;
		}
		finally
		{
			mLog.exiting(this.getClass().getName(), "close");
		}
	}

	///////////////////////////////////////////////////////////////////////////

	private static StorageConnectorLogger mLog =
		StorageConnectorLogger.getInstance();

	///////////////////////////////////////////////////////////////////////////

	private IACSession mIACSession;
	/**
	 * Created or opened by initialize; null once close succeeds.
	 */
	private com.renlador.imisarc.client.IAObject mIACObject;
	/**
	 * The sorted copy of the caller's options, or null. Move reuses it when reopening and delete
	 * passes it to the store.
	 */
	private Map mOptions;
	/**
	 * Null for a created object until save assigns the client's id; set directly for an opened
	 * object.
	 */
	private String mId;
	
	///////////////////////////////////////////////////////////////////////////
}

///////////////////////////////////////////////////////////////////////////////
