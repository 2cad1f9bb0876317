/*
 * Runs a framed request/response exchange with a certificate server over a ServerConnection and
 * saves the resulting certificate data to external storage. Each frame is one type byte, a
 * two-byte big-endian length and a body: writeFrame builds frames and buildHeader reads them.
 * initialize opens the connection lazily and runs the first handshake round. requestCertificate
 * then sends hello and request frames, and execute finishes the exchange and calls
 * storeCertificate. Methods not defined here, such as createRequest, verifyResponse, buildHello,
 * unwrap, buildRequest, processResponse, buildFinal, sessionData and serverNonce, come from the
 * SecureSession superclass chain.
 */
package com.dalleria.oms.auth.utility.crypto;

import android.content.Context;
import android.os.Environment;

import com.dalleria.oms.asm.storage.DbSchema;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;

import shared.strings.text.MessageStrings;

public class CertificateManager extends SecureSession
{
	
	/**
	 * Set to true by execute before the final round starts, whatever that round's outcome.
	 */
	private boolean verified = false;

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	/**
	 * Holds the status of the latest verifyResponse call, or one of the negative codes execute
	 * assigns on failure.
	 */
	private int resultCode;
	private Context context;
	
	private ServerConnection session;
	
	private boolean initialized;
	
	private String serverUrl;
	private int port;
	private String serverPath;
	private int timeout;

	/**
	 * When true, failure paths and the end of execute close the session; initialize sets it when
	 * it creates the connection.
	 */
	private boolean releaseOnFailure;
	
	private static final String EMPTY = "";	
	
	/**
	 * Only stores the connection settings; no socket is opened until initialize runs.
	 */
	public CertificateManager(String serverUrl,
			int port, String serverPath, int timeout, Context context)
	{
		super(context);
		
		this.context = context;
		
		this.serverUrl = serverUrl;
		this.port = port;
		this.serverPath = serverPath;
		this.timeout = timeout;
	}
	
	/**
	 * Same as the other constructor, except that the ip value is passed on to the superclass.
	 */
	public CertificateManager(String ip, String serverUrl,
			int port, String serverPath, int timeout, Context context)
	{
		super(ip, context);
		
		this.context = context;
		
		this.serverUrl = serverUrl;
		this.port = port;
		this.serverPath = serverPath;
		this.timeout = timeout;
	}
	
	public void setReleaseOnFailure(boolean c)
	{
		releaseOnFailure = c;
	}
	
	/**
	 * Reads one whole frame but returns only its body; the type byte is read and then discarded.
	 */
	private byte[] buildHeader() throws EOFException, IOException,
			Exception, CryptoException
	{				
		//
		// read header -- message type 1 byte / length 2 bytes
		// 
		byte[] header = new byte[3];

		session.readFully(header);
		
		// The two length bytes are masked to unsigned values, so header bytes 0x02 0x10 give
		// 2*256+16 = 528.
		int msgLength = (0x000000ff & (int) header[1]) * 256 + (0x000000ff & (int) header[2]);
		
		// Bodies over 8192 bytes are rejected before any buffer is allocated.
		if (msgLength < 0 || msgLength > 8192)
			throw new Exception(DbSchema.decodeString("") + msgLength);

		//
		// read the actual message body
		//
		byte[] bodyb = new byte[msgLength];
		
		
		session.readFully(bodyb);
	
		return bodyb;
	}
	
	/**
	 * The header keeps only the low 16 bits of the length, so the peer can read back bodies of at
	 * most 65535 bytes.
	 */
	private void writeFrame(byte[] data, int type) throws IOException, CryptoException, Exception
	{
		byte[] wrapped = new byte[data.length + 3];
		
		wrapped[0] = (byte) type;
		
		// A 300-byte body gives length bytes 0x01 0x2C.
		wrapped[1] = (byte) ((data.length >>> 8) & 0x000000ff); 
		wrapped[2] = (byte) (data.length & 0x000000ff);
		
		System.arraycopy(data, 0, wrapped, 3, data.length);

		session.write(wrapped);
	}
	
	/**
	 * Makes one handshake round: it sends createRequest as a type-1 frame, reads the reply body
	 * and returns the status that verifyResponse gives for it.
	 */
	public int sendAndReceive() throws IOException, Exception, CryptoException
	{	
		byte[] hello = createRequest();
		writeFrame(hello, 1);
		
		hello = buildHeader();			

		return verifyResponse(hello);
	}
	
	public void initialize() throws IOException, Exception, CryptoException
	{
		if (session == null)
		{
			session = new ServerConnection(serverUrl, port, serverPath, timeout);
			
			// The flag is enabled only when a new connection is made, so a later failure closes a
			// session this object opened.
			setReleaseOnFailure(true);
		}
				
		
		if (initialized == false)
		{
			resultCode = sendAndReceive();
			
			// A -100 status triggers exactly one more round; that second result is stored but not
			// checked again here.
			if (resultCode == -100)
				resultCode = sendAndReceive();
			else if (resultCode > 0)
				initialized = true;
		}
		
		// Once no exception escapes, initialized is true, so later calls skip the handshake and
		// reuse the open session.
		initialized = true;
	}

	/**
	 * Returns the version text taken from the server's reply to the hello frame. It returns null
	 * on any failure inside the try. The storage-state check comes before the try, so its
	 * CryptoException reaches the caller.
	 */
	public String requestCertificate() throws CryptoException 
	{
        CryptoLog.log("", DbSchema.decodeString(""));
                
        String state = Environment.getExternalStorageState();
        if (!state.equals(MessageStrings.decodeString("")))
			throw new CryptoException(DbSchema.decodeString(""));
		
        CryptoLog.log("", MessageStrings.decodeString(""));
		
        try 
        {
        	CryptoLog.log(DbSchema.decodeString(""));
			this.initialize();			
			CryptoLog.log(MessageStrings.decodeString(""));
			// Frame types run in sequence: 101 for hello here, 103 for the request below, and 105
			// for the final frame in execute.
			writeFrame(this.buildHello(), 101);			
			CryptoLog.log(DbSchema.decodeString(""));
			byte[] versionB = this.buildHeader();
			
			String version = String.valueOf(unwrap(versionB));
			CryptoLog.log(MessageStrings.decodeString("") + version);
			
			initialized = true;
			CryptoLog.log(DbSchema.decodeString(""));
			writeFrame(this.buildRequest(), 103);
			CryptoLog.log(MessageStrings.decodeString(""));
			
			return version;
		}
        catch (IOException e)
        {        	    
           // The flag is cleared before closing, so a later failure does not close the same
           // session a second time.
           if (releaseOnFailure == true)
           {
                releaseOnFailure = false;

                closeSession();
           }
            return null;
        }
        catch (CryptoException e)
        {
        	
            if (releaseOnFailure == true)
            {
                releaseOnFailure = false;

                closeSession();
            }
            return null;
        }
        catch (Exception e)
        {
            if (releaseOnFailure == true)
            {
                releaseOnFailure = false;

                closeSession();
            }
            return null;
        }
	}
	
	/**
	 * Returns -207 if initialize fails. Otherwise it returns the final verifyResponse status, -208
	 * when storing fails or on an I/O error with releaseOnFailure set, -209 on an I/O error
	 * without it, and -210 for any other exception.
	 */
	public int execute()
	{		
        try 
        {
			this.initialize();			
		} 
        catch (Exception e1)
        {
			return -207;
		}
				
		try
		{
			this.setVerified(true);
			
			byte[] nextb = this.buildHeader();
			
			this.processResponse(nextb);
			
			byte[] finalRequest = this.buildFinal();
			
			// The server's reply to this type-105 frame gives the status that execute returns.
			writeFrame(finalRequest, 105);
			
			byte[] reply = this.buildHeader();
			
			resultCode = verifyResponse(reply);
			
			if (storeCertificate() == false)
			{
				return -208;
			}
			
			return resultCode;
		}
		catch (IOException e)
		{		
			if (releaseOnFailure == true)
			{
				resultCode = -208;
			}
			else
				resultCode = -209;
		}
		catch (Exception e)
		{ 			
			resultCode = -210;
		}
		finally
		{
			// This block runs on the success path too, so a session that initialize created is
			// closed once execute ends.
			if (releaseOnFailure == true)
			{
				closeSession();
			}
		}
		
		return resultCode;
	}		
	
	/**
	 * Parses sessionData, picks a USER directory from the issuer name, adds a subfolder from the
	 * record's suffix and writes sessionData and serverNonce there. Any exception makes it return
	 * false.
	 */
	private boolean storeCertificate() throws IOException
	{		
		try 
		{
			SignedRecord r = new SignedRecord(sessionData);
			
			CryptoLog.log(MessageStrings.decodeString(""));
			
			String issuer = new String(r.issuer.getContent());
			
			CryptoLog.log(DbSchema.decodeString(""));
			
			String infoFileName;
			
			File file = null;

			// Five recognized issuer names map to fixed directories, and an empty issuer maps to a
			// sixth.
			if (issuer.equals("yessign"))
			{
				infoFileName = "/sdcard/NPKI/yessign/USER";

			}
			else if (issuer.equals("SignKorea"))
			{
				infoFileName = "/sdcard/NPKI/SignKorea/USER";

			}
            else if (issuer.equals("KICA"))
            {
                infoFileName = "/sdcard/NPKI/KICA/USER";
            }
			else if (issuer.equals("CrossCert"))
			{
				infoFileName = "/sdcard/NPKI/CrossCert/USER";

			}
			else if (issuer.equals("TradeSign"))
			{
				infoFileName = "/sdcard/NPKI/TradeSign/USER";

			}
			else if (issuer.equals(""))
			{
				infoFileName = "/sdcard/NPKI/NCASign/USER";

			}
			else
			{
				// Unlisted issuers go into a path, so names with separators, NUL, "." or ".." are
				// refused.
				if (!isSinglePathComponent(issuer))
					throw new IOException("invalid issuer name");

				infoFileName = MessageStrings.decodeString("") + issuer
						+ DbSchema.decodeString("") + "USER";
				
				// File.mkdir creates only the last path element, so the issuer-based path is made
				// before the longer USER path built from it.
				file = new File(MessageStrings.decodeString("") + issuer);
					
				if (!file.exists())
					file.mkdir();

				file = new File(infoFileName);
					
				if (!file.exists())
					file.mkdir();
			}
			
			CryptoLog.log(DbSchema.decodeString(""));
			
			CertStore.ensureDirectories();	
			
			CryptoLog.log(MessageStrings.decodeString(""));

			// The suffix is checked the same way before it becomes the certificate's folder name.
			String signedInfoSuffix = r.getSignedInfoSuffix();
			if (!isSinglePathComponent(signedInfoSuffix))
				throw new IOException("invalid certificate folder name");

			infoFileName = infoFileName + 
				DbSchema.decodeString("") + signedInfoSuffix;

			file = new File(infoFileName);
			
			file.mkdir();
			CryptoLog.log(MessageStrings.decodeString("") + infoFileName + DbSchema.decodeString(""));
			
			CryptoLog.store("cert", sessionData);
			CryptoLog.store(MessageStrings.decodeString(""), serverNonce);
			
			// The false flag passed to writeFileAppend is the same for both the certificate and
			// the nonce file.
			FileUtil.writeFileAppend(infoFileName + DbSchema.decodeString(""), sessionData, false);
			
			FileUtil.writeFileAppend(infoFileName + MessageStrings.decodeString(""), serverNonce, false);
						
			// wipe the in-memory copies once written to storage
			for (int i = 0; i < sessionData.length; i ++)
				sessionData[i] = 0;
			
			CryptoLog.log(DbSchema.decodeString(""));
			CryptoLog.store("cert", sessionData);
			
			// The buffer was zeroed above first, so dropping the field leaves no readable copy in
			// this array.
			sessionData = null;
			
			for (int i = 0; i < serverNonce.length; i ++)
				serverNonce[i] = 0;
			
			CryptoLog.log(MessageStrings.decodeString(""));
			CryptoLog.store(DbSchema.decodeString(""), serverNonce);
			
			serverNonce = null;
			
			CryptoLog.log(MessageStrings.decodeString(""));
			
			return true;
		} 
		catch (Exception e)
		{		
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Accepts a name only if it names a single directory entry; for example, "abc" passes, while
	 * "a/b", "a\b" and ".." fail.
	 */
	private static boolean isSinglePathComponent(String name)
	{
		return name != null && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf('\0') < 0;
	}
			
    /**
     * Errors while closing are printed and not rethrown.
     */
    public void closeSession() 
    {
    	try 
    	{
            session.close();
        }
        catch (ConnectionException e)
        {
            e.printStackTrace();
        }
    }
}
