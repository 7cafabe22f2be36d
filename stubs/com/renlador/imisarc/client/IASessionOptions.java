// Stand-in for the archive server client library: IASessionOptions, the options bean given to IASession.open.
package com.renlador.imisarc.client;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class IASessionOptions
{
	private final List<String> mClusterNodes = new ArrayList<>();
	private int mArchiveId;
	private String mUserName;
	private String mComputerName;
	private String mApplicationName;
	private InetAddress mLocalAddress;
	private X509Certificate mLocalCertificate;
	private PrivateKey mLocalCertificateKey;
	private byte[] mAuthenticationData = new byte[0];
	private byte[] mPassword = new byte[0];
	private String mKerberosKDC;
	private String mKerberosSPN;
	private String mKerberosRealm;
	private byte[] mKerberosTicket = new byte[0];
	private AuthenticationType mAuthenticationType = AuthenticationType.NONE;
	private AuthenticationSrpGroup mAuthenticationSrpGroup;
	private AuthenticationType[] mAuthenticationDisposition = new AuthenticationType[0];
	private CryptographicKeySize mCryptographicKeySize;
	private CryptographicAlgorithm mCryptographicAlgorithm;
	private CryptographicCipherMode mCryptographicCipherMode;
	private CryptographicBlockSize mCryptographicBlockSize;
	private IAObjectIdType mObjectIdType = IAObjectIdType.ID192;
	private IAObjectIdEncoding mObjectIdEncoding = IAObjectIdEncoding.BASE16;
	private IAObjectIdKind mObjectIdKind = IAObjectIdKind.INTERNAL;
	private EntityIdType mEntityIdType = EntityIdType.ID192;
	private EntityIdEncoding mEntityIdEncoding = EntityIdEncoding.BASE16;
	private FileValueIdType mFileValueIdType = FileValueIdType.ID192;
	private FileValueIdEncoding mFileValueIdEncoding = FileValueIdEncoding.BASE16;
	private Inet4Address mOutboundAddress;
	private Inet6Address mOutboundAddressV6;
	private String mImpersonalizationUserName;
	private int mMaxIOPayloadSize = 65536;
	private boolean mDeferredCollectionFiltering;

	public List<String> getClusterNodes()
	{
		return mClusterNodes;
	}

	public int getArchiveId()
	{
		return mArchiveId;
	}

	public void setArchiveId(int value)
	{
		mArchiveId = value;
	}

	public String getUserName()
	{
		return mUserName;
	}

	public void setUserName(String value)
	{
		mUserName = value;
	}

	public String getComputerName()
	{
		return mComputerName;
	}

	public void setComputerName(String value)
	{
		mComputerName = value;
	}

	public String getApplicationName()
	{
		return mApplicationName;
	}

	public void setApplicationName(String value)
	{
		mApplicationName = value;
	}

	public InetAddress getLocalAddress()
	{
		return mLocalAddress;
	}

	public void setLocalAddress(InetAddress value)
	{
		mLocalAddress = value;
	}

	public X509Certificate getLocalCertificate()
	{
		return mLocalCertificate;
	}

	public void setLocalCertificate(X509Certificate value)
	{
		mLocalCertificate = value;
	}

	PrivateKey getLocalCertificateKey()
	{
		return mLocalCertificateKey;
	}

	public void setLocalCertificateKey(PrivateKey value)
	{
		mLocalCertificateKey = value;
	}

	public byte[] getAuthenticationData()
	{
		return mAuthenticationData;
	}

	public void setAuthenticationData(byte[] value)
	{
		mAuthenticationData = value;
	}

	public byte[] getPassword()
	{
		return mPassword;
	}

	public void setPassword(byte[] value)
	{
		mPassword = value;
	}

	public String getKerberosKDC()
	{
		return mKerberosKDC;
	}

	public void setKerberosKDC(String value)
	{
		mKerberosKDC = value;
	}

	public String getKerberosSPN()
	{
		return mKerberosSPN;
	}

	public void setKerberosSPN(String value)
	{
		mKerberosSPN = value;
	}

	public String getKerberosRealm()
	{
		return mKerberosRealm;
	}

	public void setKerberosRealm(String value)
	{
		mKerberosRealm = value;
	}

	public byte[] getKerberosTicket()
	{
		return mKerberosTicket;
	}

	public void setKerberosTicket(byte[] value)
	{
		mKerberosTicket = value;
	}

	public AuthenticationType getAuthenticationType()
	{
		return mAuthenticationType;
	}

	public void setAuthenticationType(AuthenticationType value)
	{
		mAuthenticationType = value;
	}


	public void setAuthenticationSrpGroup(AuthenticationSrpGroup value)
	{
		mAuthenticationSrpGroup = value;
	}

	public AuthenticationType[] getAuthenticationDisposition()
	{
		return mAuthenticationDisposition;
	}

	public void setAuthenticationDisposition(AuthenticationType[] value)
	{
		mAuthenticationDisposition = value;
	}


	public void setCryptographicKeySize(CryptographicKeySize value)
	{
		mCryptographicKeySize = value;
	}


	public void setCryptographicAlgorithm(CryptographicAlgorithm value)
	{
		mCryptographicAlgorithm = value;
	}


	public void setCryptographicCipherMode(CryptographicCipherMode value)
	{
		mCryptographicCipherMode = value;
	}


	public void setCryptographicBlockSize(CryptographicBlockSize value)
	{
		mCryptographicBlockSize = value;
	}


	public void setObjectIdType(IAObjectIdType value)
	{
		mObjectIdType = value;
	}


	public void setObjectIdEncoding(IAObjectIdEncoding value)
	{
		mObjectIdEncoding = value;
	}


	public void setObjectIdKind(IAObjectIdKind value)
	{
		mObjectIdKind = value;
	}

	public EntityIdType getEntityIdType()
	{
		return mEntityIdType;
	}

	public void setEntityIdType(EntityIdType value)
	{
		mEntityIdType = value;
	}

	public EntityIdEncoding getEntityIdEncoding()
	{
		return mEntityIdEncoding;
	}

	public void setEntityIdEncoding(EntityIdEncoding value)
	{
		mEntityIdEncoding = value;
	}


	public void setFileValueIdType(FileValueIdType value)
	{
		mFileValueIdType = value;
	}


	public void setFileValueIdEncoding(FileValueIdEncoding value)
	{
		mFileValueIdEncoding = value;
	}

	public Inet4Address getOutboundAddress()
	{
		return mOutboundAddress;
	}

	public void setOutboundAddress(Inet4Address value)
	{
		mOutboundAddress = value;
	}

	public Inet6Address getOutboundAddressV6()
	{
		return mOutboundAddressV6;
	}

	public void setOutboundAddressV6(Inet6Address value)
	{
		mOutboundAddressV6 = value;
	}

	public String getImpersonalizationUserName()
	{
		return mImpersonalizationUserName;
	}

	public void setImpersonalizationUserName(String value)
	{
		mImpersonalizationUserName = value;
	}

	public int getMaxIOPayloadSize()
	{
		return mMaxIOPayloadSize;
	}

	public void setMaxIOPayloadSize(int value)
	{
		mMaxIOPayloadSize = value;
	}

	public boolean isDeferredCollectionFiltering()
	{
		return mDeferredCollectionFiltering;
	}

	public void setDeferredCollectionFiltering(boolean value)
	{
		mDeferredCollectionFiltering = value;
	}
}
