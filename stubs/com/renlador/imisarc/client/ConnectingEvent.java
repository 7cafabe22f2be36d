// Stand-in for the archive server client library: ConnectingEvent, fired by IASession.open.
// No network is used: the event carries the host name and the answers the listeners give.
package com.renlador.imisarc.client;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.EventObject;
import java.util.Set;
import javax.security.auth.callback.PasswordCallback;

public class ConnectingEvent extends EventObject
{
	private static final long serialVersionUID = 1L;
	private ConnectingStage mStage = ConnectingStage.SESSION_INITIALIZATION;
	private String mRemoteHost;
	private SocketAddress mRemoteSocketAddress;
	private SocketAddress mLocalSocketAddress;
	private String[] mSslProtocols = new String[0];
	private Set<TrustAnchor> mTrustAnchors;
	private final PasswordCallback mPasswordCallback = new PasswordCallback("Password: ", false);
	private boolean mRemoteCertificateAccepted;
	private X509Certificate mLocalCertificate;
	private PrivateKey mLocalCertificateKey;
	private boolean mCancel;

	public ConnectingEvent(Object source)
	{
		super(source);
	}

	/**
	 * The event of a session that opens remoteHost ("name" or "name:port") with these options: the addresses are
	 * the host's name and port (left unresolved, no network is used) and the options' local address, the local
	 * certificate and key those of the options.
	 */
	ConnectingEvent(Object source, ConnectingStage stage, String remoteHost, IASessionOptions options)
	{
		super(source);
		mStage = stage;
		mRemoteHost = remoteHost;
		int colon = remoteHost.lastIndexOf(':');
		boolean port = 0 < colon && remoteHost.substring(colon + 1).matches("\\d{1,5}");
		mRemoteSocketAddress = InetSocketAddress.createUnresolved(port ? remoteHost.substring(0, colon) : remoteHost,
			port ? Math.min(65535, Integer.parseInt(remoteHost.substring(colon + 1))) : 0);
		mLocalSocketAddress = null == options.getLocalAddress() ? null : new InetSocketAddress(options.getLocalAddress(), 0);
		mLocalCertificate = options.getLocalCertificate();
		mLocalCertificateKey = options.getLocalCertificateKey();
	}

	public ConnectingStage getStage()
	{
		return mStage;
	}

	public IASessionProtocol getProtocol()
	{
		return IASessionProtocol.UNSECURED;
	}

	public SocketAddress getRemoteSocketAddress()
	{
		return mRemoteSocketAddress;
	}

	public SocketAddress getLocalSocketAddress()
	{
		return mLocalSocketAddress;
	}

	public String[] getSslProtocols()
	{
		return mSslProtocols;
	}

	public void setSslProtocols(String[] value)
	{
		mSslProtocols = value;
	}

	public Set<TrustAnchor> getTrustAnchors()
	{
		return mTrustAnchors;
	}

	public void setTrustAnchors(Set<TrustAnchor> value)
	{
		mTrustAnchors = value;
	}

	public PasswordCallback getPasswordCallback()
	{
		return mPasswordCallback;
	}

	public X509Certificate[] getRemoteCertificateChain()
	{
		return new X509Certificate[0];
	}

	public String getAuthenticationType()
	{
		return null;
	}

	public boolean isRemoteCertificateAccepted()
	{
		return mRemoteCertificateAccepted;
	}

	public void setRemoteCertificateAccepted(boolean value)
	{
		mRemoteCertificateAccepted = value;
	}

	public String getRemoteHost()
	{
		return mRemoteHost;
	}

	public String[] getKeyTypes()
	{
		return new String[0];
	}

	public Principal[] getAcceptableIssuers()
	{
		return new Principal[0];
	}

	public X509Certificate getLocalCertificate()
	{
		return mLocalCertificate;
	}

	public void setLocalCertificate(X509Certificate value)
	{
		mLocalCertificate = value;
	}

	public PrivateKey getLocalCertificateKey()
	{
		return mLocalCertificateKey;
	}

	public void setLocalCertificateKey(PrivateKey value)
	{
		mLocalCertificateKey = value;
	}

	public boolean cancel()
	{
		return mCancel;
	}

	public void setCancel(boolean value)
	{
		mCancel = value;
	}
}
