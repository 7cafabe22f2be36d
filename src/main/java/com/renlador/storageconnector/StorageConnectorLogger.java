/*
 * Single shared logger for the package. Its constructor reads system properties to set up an
 * optional rotating log file, and setInternalLogging attaches or detaches that file handler. Every
 * handler or level change goes to the base logger and is then repeated on each registered
 * IACSession, so sessions keep the same outputs. All mutators lock the one instance, so the
 * session list and the handler set change together.
 */
package com.renlador.storageconnector;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.util.logging.DetailedFormatter;
import com.renlador.util.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;

public class StorageConnectorLogger extends Logger
{
    private static final String PACKAGE = "com.renlador.storageconnector";
    private static StorageConnectorLogger mInstance = new StorageConnectorLogger();
    
    private FileHandler mFileLog = null;
    
    private String mFileLogFilename;
    private int mFileLogSize;
    private int mFileLogCount;
        
    private ArrayList<IACSession> mIACSessions;
    
    private StorageConnectorLogger()
    {
        super(PACKAGE, "com.renlador.storageconnector.Resources");
        
        // These are java.util.logging FileHandler patterns: %t is the system temp directory and %h
        // is the user home directory.
        String fileLogDir = System.getProperty("os.name").toLowerCase().contains("windows") ? "%t" : "%h"; 
        try
        {
            final String value = System.getProperty("imis.storageconnector.internalLogDir");
            if (null != value) 
            {
                 fileLogDir = value.trim();
            }
        }
        catch (Throwable t) {}
        
        // %g is the FileHandler generation number, which separates the rotated files.
        mFileLogFilename =  "IMiS.StorageConnector.Java.%g.log";
        try
        {
            final String value = System.getProperty("imis.storageconnector.internalLogFileName");
            if (null != value) 
            {
                 mFileLogFilename = value.trim();
            }
        }
        catch (Throwable t) {}         
        mFileLogFilename = fileLogDir + File.separator + mFileLogFilename;
        
        mFileLogSize = 1000000;
        // A value that does not parse throws before assignment, so the default is kept; for
        // example "abc" leaves 1000000.
        try
        {
            final String value = System.getProperty("imis.storageconnector.internalLogSize");
            if (null != value)
            {
                mFileLogSize = Integer.parseInt(value.trim());
                // Only negative sizes fall back; "-5" becomes 1000000, while 0 is kept, and
                // FileHandler treats 0 as no size limit.
                if (0 > mFileLogSize) mFileLogSize = 1000000;
            }
        }
        catch (Throwable t){}
        
        mFileLogCount = 10;
        try
        {
            final String value = System.getProperty("imis.storageconnector.internalLogCount");
            if (null != value)
            {
                mFileLogCount = Integer.parseInt(value.trim());
                // Counts below 1 fall back; "0" becomes 10.
                if (1 > mFileLogCount) mFileLogCount = 10;
            }
        }
        catch (Throwable t){}
        
        this.mIACSessions = new ArrayList<IACSession>();
    }
    
    @Override
	protected void finalize() throws Throwable 
	{
		try 
		{
            // Errors while closing the file are swallowed so that super.finalize still runs.
            try{ this.setInternalLogging(false); }catch (Throwable t){}            
            this.mIACSessions.clear();
		}
		finally
		{
			super.finalize();
		}
	}
    
    public synchronized static StorageConnectorLogger getInstance()
    {
        return mInstance;
    }
    
    public synchronized boolean getInternalLogging()
    {
        return (null != this.mFileLog);
    }
    
    public synchronized void setInternalLogging(boolean value) throws IOException
    {
        if (value)
        {
            // Calling again while the file is open is a no-op, so only one file handler is ever
            // attached.
            if (null == this.mFileLog)
            {
                // The final true opens in append mode, and rotation keeps up to mFileLogCount
                // files of about mFileLogSize bytes each.
                this.mFileLog = new FileHandler(mFileLogFilename, mFileLogSize, mFileLogCount, true);
                this.mFileLog.setFormatter(new DetailedFormatter(this.mFileLog));
                this.mFileLog.setLevel(Level.ALL);
                this.addHandler(this.mFileLog);
            }
        }
        else
        {
            if (null != this.mFileLog)
            {
                // The handler is removed through the override first, so sessions also drop it
                // before it is closed.
                this.removeHandler(this.mFileLog);
                
                this.mFileLog.flush();
                this.mFileLog.close();  
                this.mFileLog = null;
            }
        }
    }
    
    @Override
    public synchronized void addHandler(@NotNull Handler value)
    {
        super.addHandler(value);
        
        for (IACSession iasession : this.mIACSessions)
        {
            iasession.logAddHandler(value);
        }
    }
    
    @Override
    public synchronized void removeHandler(@NotNull Handler value)
    {
        super.removeHandler(value);
        
        for (IACSession iasession : this.mIACSessions)
        {
            iasession.logRemoveHandler(value);
        }
    }
        
    synchronized void addIASession(IACSession value)
    {
        if (null != value)
        {
            // A new session first gets the current level and all current handlers, so it matches
            // the logger from the moment it is registered; null is ignored.
            value.logSetLevel(this.getLevel());
            value.logAddHandlers(this.getHandlers());
            
            this.mIACSessions.add(value);
        }
    }
    
    synchronized void removeIASession(IACSession value)
    {
        this.mIACSessions.remove(value);
    }
    
    @Override
    public synchronized void setLevel(@Nullable java.util.logging.Level value)
    {
        super.setLevel(value);
        
        for (IACSession iasession : this.mIACSessions)
        {
            iasession.logSetLevel(value);
        }
    }        
}
