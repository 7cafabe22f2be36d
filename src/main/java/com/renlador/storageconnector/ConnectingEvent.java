package com.renlador.storageconnector;

import java.net.SocketAddress;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.callback.PasswordCallback;

/**
 * Event thrown during authentication (new session).
 */
public class ConnectingEvent extends EventObject
{
	private static final long serialVersionUID = -3290516981526213832L;

	private final ConnectingStage mStage;
	private final ConnectionProtocol mProtocol;
	private final SocketAddress mRemoteSocketAddress;
	private final SocketAddress mLocalSocketAddress;
	private String[] mSslProtocols;
	private Set<TrustAnchor> mTrustAnchors;
	private final PasswordCallback mPasswordCallback;
	private X509Certificate[] mRemoteCertificateChain;
	private String mAuthenticationType;
	private boolean mRemoteCertificateAccepted;
	private String mRemoteHost;
	private String[] mKeyTypes;
	private Principal[] mAcceptableIssuers;
	private X509Certificate mLocalCertificate;
	private PrivateKey mLocalCertificateKey;
	private boolean mCancel;
	
	/**
	 * Snapshot of the back-end connecting event, with stage and protocol converted to this
	 * package's enums. Afterwards it changes only through the stage-gated setters and setCancel,
	 * which works at any stage.
	 */
	public ConnectingEvent(
			final Object source, 
			final com.renlador.imisarc.client.ConnectingEvent event)
	{
		super(source);
		mStage = StorageConnector.fromBackEndConnectingStage(event.getStage());
		mProtocol = StorageConnector.fromBackEndIASessionProtocol(event.getProtocol());
		mRemoteSocketAddress = event.getRemoteSocketAddress();
		mLocalSocketAddress = event.getLocalSocketAddress();
		mSslProtocols = event.getSslProtocols();
		mTrustAnchors = event.getTrustAnchors();
		mPasswordCallback = event.getPasswordCallback();
		mRemoteCertificateChain = event.getRemoteCertificateChain();
		mAuthenticationType = event.getAuthenticationType();
		mRemoteCertificateAccepted = event.isRemoteCertificateAccepted();
		mRemoteHost = event.getRemoteHost();
		mKeyTypes = event.getKeyTypes();
		// Only the acceptable issuers are cloned here. The other arrays and the trust anchor set
		// are held as the back-end event returned them.
		mAcceptableIssuers = event.getAcceptableIssuers().clone();
		mLocalCertificate = event.getLocalCertificate();
		mLocalCertificateKey = event.getLocalCertificateKey();
		// Starts from the back-end event's cancel status rather than false.
		mCancel = event.cancel();
	}
	
	/**
	 * Gets connection stage.
	 * 
	 * @return Connection stage.
	 */
	public ConnectingStage getStage()
	{
		return mStage;
	}

	/**
	 * Gets connection protocol.
	 * 
	 * @return Connection protocol.
	 */
	public ConnectionProtocol getProtocol()
	{
		return mProtocol;
	}
	
	/**
	 * Gets remote host name.
	 * 
	 * @return Remote host name.
	 */
	public String getRemoteHost()
	{
		return mRemoteHost;
	}
	
	/**
	 * Gets remote socket address.
	 */
	public SocketAddress getRemoteSocketAddress()
	{
		return mRemoteSocketAddress;
	}

	/**
	 * Gets local socket address.
	 */
	public SocketAddress getLocalSocketAddress()
	{
		return mLocalSocketAddress;
	}

	/**
	 * Gets enabled SSL protocols.
	 *
	 * @return SSL protocols enabled by default.
	 */
	public String[] getSslProtocols()
	{
		// Returns the held array itself, so changes to its elements show through this event.
		return mSslProtocols;
	}

	/**
	 * Sets enabled SSL protocols.
	 * <p>
	 * Enabled only during session initialization.
	 * 
	 * @param value SSL protocols enabled by default.
	 * @throws IllegalStateException Property supported in session initialization stage only.
	 */
	public void setSslProtocols(String[] value)
	{
		if (ConnectingStage.SESSION_INITIALIZATION != mStage)
			throw new IllegalStateException("Enabled SSL protocols can only be set in session initialization stage.");
		// A null argument becomes an empty array. Otherwise the array is cloned, so later edits by
		// the caller do not reach this event.
		mSslProtocols = null == value ? new String[0] : value.clone();
	}

	/**
	 * Gets trusted certificate authorities set.
	 *
	 * @return Trusted certificate authorities set.
	 */
	public Set<TrustAnchor> getTrustAnchors()
	{
		return mTrustAnchors;
	}

	/**
	 * Sets trusted certificate authorities set.
	 * <p>
	 * Enabled only during session initialization.
	 * 
	 * @param value Trusted certificate authorities set.
	 * @throws IllegalStateException Property supported in session initialization stage only.
	 */
	public void setTrustAnchors(Set<TrustAnchor> value)
	{
		if (ConnectingStage.SESSION_INITIALIZATION != mStage)
			throw new IllegalStateException("Trust anchors can only be set in session initialization stage.");
		// Same rule as the SSL protocols: null gives an empty set, otherwise a HashSet copy, so
		// the event never holds the caller's set.
		mTrustAnchors = null == value ? new HashSet<TrustAnchor>() : new HashSet<>(value);
	}

	/**
	 * Gets password callback. 
	 * <p>
	 * Enabled only during session initialization.
	 * 
	 * @return Password callback.
	 * @throws IllegalStateException Property supported in session initialization stage only.
	 */
	public PasswordCallback getPasswordCallback()
	{
		// Unlike the other getters, this read is stage-gated. Outside session initialization it
		// throws instead of returning the callback.
		if (ConnectingStage.SESSION_INITIALIZATION != mStage)
			throw new IllegalStateException("Password callback can only be used in session initialization stage.");
		return mPasswordCallback;
	}
	
	/**
	 * Gets remote certificate chain.
	 * 
	 * @return Remote certificate chain.
	 */
	public X509Certificate[] getRemoteCertificateChain()
	{
		return mRemoteCertificateChain;
	}
	
	/**
	 * Gets authentication type.
	 * 
	 * @return Authentication type.
	 */
	public String getAuthenticationType()
	{
		return mAuthenticationType;
	}

	/**
	 * Gets remote certificate accepted flag.
	 * 
	 * @return True if certificate is considered valid, false otherwise.
	 */
	public boolean isRemoteCertificateAccepted()
	{
		return mRemoteCertificateAccepted;
	}
	
	/**
	 * Sets remote certificate accepted flag.
	 * 
	 * @param value True to consider certificate as valid, false otherwise.
	 * @throws IllegalStateException Property supported in remote certificate validation stage only.
	 */
	public void setRemoteCertificateAccepted(boolean value)
	{
		// Only the remote certificate validation stage can change the accepted flag. The
		// constructor's value stands in every other stage.
		if (ConnectingStage.REMOTE_CERTIFICATE_VALIDATION != mStage)
			throw new IllegalStateException("Remote certificate accepted value can only be set remote certificate validation stage.");
		mRemoteCertificateAccepted = value;
	}
	
	/**
	 * Gets a list of the key algorithm types suited for the authentication. 
	 *
	 * @return A list of the key algorithm types suited for the authentication.
	 */
	public String[] getKeyTypes()
	{
		return mKeyTypes;
	}

	/**
	 * Gets a list of the acceptable certificate authorities for the peer.
	 * 
	 * @return A list of the acceptable certificate authorities for the peer.
	 */
	public Principal[] getAcceptableIssuers()
	{
		return mAcceptableIssuers;
	}

	/**
	 * Gets selected certificate.
	 * 
	 * @return Selected certificate.
	 */
	public X509Certificate getLocalCertificate()
	{
		return mLocalCertificate;
	}

	/**
	 * Sets selected certificate.
	 * <p>
	 * Enabled in local certificate selection stage.
	 * 
	 * @param value Selected certificate.
	 * @throws IllegalStateException Property supported in local certificate selection stage only.
	 */
	public void setLocalCertificate(X509Certificate value)
	{
		// The certificate and its key are set by separate calls, both allowed only in the local
		// certificate selection stage.
		if (ConnectingStage.LOCAL_CERTIFICATE_SELECTION != mStage)
			throw new IllegalStateException("Local certificate value can only be set local certificate selection stage.");
		mLocalCertificate = value;
	}

	/**
	 * Gets selected certificate key.
	 * 
	 * @return Selected certificate key.
	 */
	public PrivateKey getLocalCertificateKey()
	{
		return mLocalCertificateKey;
	}

	/**
	 * Sets selected certificate key.
	 * <p>
	 * Enabled in local certificate selection stage.
	 * 
	 * @param value Selected certificate key.
	 * @throws IllegalStateException Property supported in local certificate selection stage only.
	 */
	public void setLocalCertificateKey(PrivateKey value)
	{
		if (ConnectingStage.LOCAL_CERTIFICATE_SELECTION != mStage)
			throw new IllegalStateException("Local certificate key value can only be set local certificate selection stage.");
		mLocalCertificateKey = value;
	}

	/**
	 * Gets the connection refuted status.
	 * 
	 * @return true to refute the connection, false otherwise.
	 */
	public boolean cancel()
	{
		return mCancel;
	}

	/**
	 * Sets the refute connection status.
	 * 
	 * @param value True to refute the connection, false otherwise.
	 */
	public void setCancel(boolean value)
	{
		mCancel = value;
	}
}
