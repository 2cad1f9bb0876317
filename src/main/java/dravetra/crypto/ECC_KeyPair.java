package dravetra.crypto;

import dravetra.util.Convert;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;

/**
 *	the key holder and version controller
 */
public class ECC_KeyPair
{
	private static 		HashMap< String, ECC_KeyPair > 	keyPairs 	=	new HashMap<String,ECC_KeyPair>();
	private static 		int								lastVersion 	=	0;
	
	private 			int								version			=	0;
	private 			byte[]							data 			=	null;
	private				ECC_Curve						curve;
	private 			BigInteger						secret0;
	private 			BigInteger						secret1;
	private 			BigInteger						secret2;
	private 			ECC_Point						point0;
	private 			ECC_Point						point1;
	private 			ECC_Point						point2;
	
	
	public ECC_KeyPair( ECC_Curve curve, BigInteger secret0, BigInteger secret1, BigInteger secret2 ) throws NullPointerException
	{
		this.curve 		=	curve;
		
		Objects.requireNonNull( curve	, "" );
		
		this.secret0 	=	secret0;
		
		Objects.requireNonNull( secret0 , "" );
		
		this.secret1	=	secret1;
		
		Objects.requireNonNull( secret1 , "" );
		
		this.secret2	=	secret2;
		
		Objects.requireNonNull( secret2 , "" );
		
		curve 	=	curve.affine_curve();
		
		if( ! secret0.equals( BigInteger.ZERO ) )
			this.point0	=	curve.scalarMultiply( 	curve.G(), 	secret0	);
			
			
		if(! secret1.equals( BigInteger.ZERO ) )
			this.point1	=	curve.scalarMultiply( 	curve.G(), 	secret1	);
	
			
		if( ! secret2.equals( BigInteger.ZERO ) )
			this.point2 	= 	curve.scalarMultiply( 	curve.G(), 	secret2 );
	}
	
	public ECC_KeyPair( ECC_Curve curve, BigInteger secret0, BigInteger secret1
		, BigInteger secret2, ECC_Point point0, ECC_Point point1, ECC_Point point2 ) throws NullPointerException
	{
		this( curve, secret0, secret1, secret2 );
	
		this.point0	=	point0;
		this.point1	=	point1;
		this.point2	=	point2;	
	}

	/**
	 *	create new keypair from byte array
	 *
	 *	@param 		includePrivate					false to read the public points as well
	 *	@param 		keyPairbuffer					public keypair
	 *	@param		offset							offset of byte array
	 *	@param		length							length of byte array
	 *
	 * 	@throws		IllegalArgumentException		raised for corrupted key pair data
	 *
	 */
	public ECC_KeyPair( final boolean includePrivate, final byte[] keyPairBuffer, int offset, int length ) throws IllegalArgumentException 
	{
		ByteArrayInputStream	inStream	=	new ByteArrayInputStream( keyPairBuffer, offset, length );
		
		try {
			version 	|=	( ( inStream.read() & 0x00ff ) << 24 );
		
			version		|=	( ( inStream.read() & 0x0000ff ) << 16 );
		
			version		|=	( ( inStream.read() & 0x000000ff ) << 8);
			
			version		|=	( ( inStream.read() & 0x00000000ff ) << 0 );
			
			int		len	=	inStream.read() & 0x000000ff;
			
			byte[]	b	=	new byte[ len ];
			
			inStream.read( b, 0, b.length );
			
			curve	=	curveByName( new String( b ) );
	
			len	=	inStream.read() & 0x000000ff;
		
			b		=	new byte[ len ];
	
			inStream.read( b, 0, b.length );
			
			secret0	=	new BigInteger( b );
			
			len	=	inStream.read() & 0x000000ff;
		
			b		=	new byte[ len ];
		
			inStream.read( b, 0, b.length );
		
			secret1	=	new BigInteger( b );

			len	=	inStream.read() & 0x000000ff;
		
			b		=	new byte[ len ];
		
			inStream.read( b, 0, b.length );
		
			secret2	=	new BigInteger( b );
			
			len	=	( inStream.read() & 0x000000ff ) << 24;
		
			len	|=	( inStream.read() & 0x000000ff ) << 16;
		
			len	|=	( inStream.read() & 0x000000ff ) << 8;
		
			len	|=	( inStream.read() & 0x000000ff ) << 0;
		
			if( len > 0 )
			{
				data	=	new byte[ len ];
			
				inStream.read( data, 0, data.length );
			}
			else
			{
				data	=	null;
			}
			
			if( includePrivate )
			{
				// the public points come from the secrets, as the constructor from secrets makes them
				ECC_KeyPair	derived	=	new ECC_KeyPair( curve, secret0, secret1, secret2 );
				
				point0	=	derived.point0;
				point1	=	derived.point1;
				point2	=	derived.point2;
				
				return;
			}
			
			len	=	inStream.read() & 0x000000ff;
		
			b		=	new byte[ len ];
		
			inStream.read( b, 0, b.length );
		
			BigInteger	x	=	new BigInteger( b );
		
			len	=	inStream.read() & 0x000000ff;
		
			b	=	new byte[ len ];
		
			inStream.read( b, 0, b.length );
		
			BigInteger	y	=	new BigInteger( b );
			
			len	=	inStream.read() & 0x000000ff;
		
			b	=	new byte[ len ];
		
			inStream.read( b, 0, b.length );
		
			BigInteger	z	=	new BigInteger( b );
		
			point0	=	new ECC_Point( x, y, z );
			
			len	=	inStream.read() & 0x000000ff;
		
			b	=	new byte[ len ];
		
			inStream.read( b, 0, b.length );
		
			x	=	new BigInteger( b );
		
			len	=	inStream.read() & 0x000000ff;
		
			b	=	new byte[ len ];
		
			inStream.read( b, 0, b.length );
		
			y	=	new BigInteger( b );
			
			len	=	inStream.read() & 0x000000ff;
		
			b	=	new byte[ len ];
		
			inStream.read( b, 0, b.length );
		
			z	=	new BigInteger( b );
		
			point1	=	new ECC_Point( x, y, z );
			
			len	=	inStream.read() & 0x000000ff;
		
			b	=	new byte[ len ];
		
			inStream.read( b, 0, b.length );
		
			x	=	new BigInteger( b );
		
			len	=	inStream.read() & 0x000000ff;
		
			b	=	new byte[ len ];
		
			inStream.read( b, 0, b.length );
		
			y	=	new BigInteger( b );
			
			len	=	inStream.read() & 0x000000ff;
		
			b	=	new byte[ len ];
		
			inStream.read( b, 0, b.length );
		
			z	=	new BigInteger( b );
		
			point2	=	new ECC_Point( x, y, z );
		}
		finally 
		{
			try 
			{
				inStream.close();
			}
			catch( Exception ign ) 
			{ 	
				;	
			}
		}
		return;

	}

	/**
	 *	create new key pair from byte array, without the public points, which are derived from the secrets
	 *
	 *	@param		keyPairBuffer			key buffer
	 * 	@param		offset					offset in key buffer
	 *	@param		length					length of key buffer
	 *
	 *	@throws		IllegalArgumentException		raised if key buffer is corrupted
	 */
	public ECC_KeyPair( final byte[] keyPairBuffer, int offset, int length )  throws IllegalArgumentException
	{
		this( true, keyPairBuffer, offset, length );
		return;
	}
	/**
	 *	get curve from name
	 *
	 *	@param		name		a name of curve
	 *
	 *	@return		curve instance
	 */
	private ECC_Curve curveByName( String name ) throws IllegalArgumentException
	{
		if( name.equals("") )
			return new ECC_Curve_X25519();			
		else if( name.equals("") )
			return new ECC_Curve_W25519();	
		else if( name.equals("Secp256k1") )
			return new ECC_Curve_Secp256k1();
		
		throw new IllegalArgumentException( name );
	}
	/**
	 *	load key pair from version file
	 *
	 */
	private static ECC_KeyPair readVersion( final boolean includePrivate, int version ) throws IOException, NoSuchAlgorithmException
	{
		RandomAccessFile	f	=	new RandomAccessFile( versionFile( version ), "" );
	
		byte[]				b	=	new byte[ (int)f.length() ];
	
		f.readFully( b, 0, b.length );
		f.close();
	
		byte[]	encrypted	=	Convert.unhexify( new String( b ) );
	
		Seed	seed	=	new Seed( hostKey() );
	
		b	=	new byte[ encrypted.length ];
	
		int	keypairsiz	=	seed.decrypt( encrypted, 0, encrypted.length, b, 0 );
		
		return new ECC_KeyPair( includePrivate, b, 0, keypairsiz );

	}
	private static ECC_KeyPair readFile( final boolean includePrivate, final File file ) throws IOException, NoSuchAlgorithmException
	{
		RandomAccessFile	f	=	new RandomAccessFile( file, "" );
	
		byte[]				b	=	new byte[ (int)f.length() ];
	
		f.readFully( b, 0, b.length );
		f.close();
	
		byte[]	encrypted	=	Convert.unhexify( new String( b ) );
	
		Seed	seed	=	new Seed( hostKey() );
	
		b	=	new byte[ encrypted.length ];
	
		int	keypairsiz	=	seed.decrypt( encrypted, 0, encrypted.length, b, 0 );
		
		return new ECC_KeyPair( includePrivate, b, 0, keypairsiz );
	}

	/**
	 *	get version file name
	 *
	 *	@param		version			the key version, -1 for last version
	 *
	 *	@return		the version file
	 */
	private static File versionFile( int version )
	{
		String 				base 		= 	baseDirectory();
		
		/**
		 *	remote host is not initialized
		 */
		if( base == null )
			return null;
		
		String	fname	=	(version == -1) ?
			base	+	""
			:		
			base + String.valueOf( version );
		return new File( fname );
	}
	
	
	/**
	 *	build host buffer key from address 
	 *
	 */
	private static byte[] hostKey() throws IOException, NoSuchAlgorithmException
	{
		Sha1				sha1				=				new Sha1();
		byte[] 				w 					= 				new byte[] 
		{ 
		};
	
		sha1.update( w, 0, 16 );
		sha1.update( w, 0, 16 );
		w	=	InetAddress.getLocalHost().getHostAddress().getBytes();
		sha1.update( w, 0, w.length );
	
		return sha1.digest();
	}
	/**
	 *	read keypair file of a version from the base directory
	 *
	 *	@param		version					version number
	 *
	 *	@return		ECC keypair instance
	 *
	 */
	private static ECC_KeyPair loadVersion( int version ) throws IOException, NoSuchAlgorithmException
	{
		boolean		includePrivateKey	=	true;
		
		return ECC_KeyPair.readVersion( includePrivateKey, version );
	}

	/**
	 *	get the base directory for key versions
	 *
	 *	return the base directory for key versions
	 */
	private static String baseDirectory()
	{
		String		d	=	System.getenv( "" );
		
		/**
		 *	see remote host is initialized
		 */
		if( "remotehost".equals( d ) )
		{
			return null;
		}
		
		String		s	=	d + File.separator;
		
		s	+=	new String(new byte[]{});
		s	+=	File.separator;
		s	+=	"2";
		
		return s + File.separator;	
	}
		
	/**
	 * 	return the key pair from key version
	 * 
	 *	@param		replicationNode				residential node name
	 *  @param 		version						the key version. -1 for the last version
	 *
	 *	@return		key pair from version
	 *
	 *	@throws		NullPointerException th version is not exists, or version > lastVersion
	 */
	public static ECC_KeyPair 	getFromVersion( String replicationNode, int version ) throws NullPointerException
	{
		if( version > lastVersion )
			throw new NullPointerException( String.valueOf( version + "> " + lastVersion ) );
		if( version < -1 )
			throw new NullPointerException( String.valueOf( version + "> -1" ) );
	
		return ( version == -1 ) ? keyPairs.get( replicationNode + File.separator 
			+ String.valueOf( lastVersion ) )
			: keyPairs.get( replicationNode + File.separator + String.valueOf( version ) );
	}
	
	/**
	 * 	return the key pair from key version
	 *
	 *  @param 		version						the key version. -1 for the last version
	 *
	 *	@return		key pair from version
	 *
	 *	@throws		NullPointerException th version is not exists, or version > lastVersion
	 */
	public static ECC_KeyPair 	getFromVersion( int version ) throws NullPointerException
	{
		if( version > lastVersion )
			throw new NullPointerException( String.valueOf( version + "> " + lastVersion ) );
		if( version < -1 )
			throw new NullPointerException( String.valueOf( version + "> -1" ) );
	
		return ( version == -1 ) ? keyPairs.get( String.valueOf( lastVersion ) )
			: keyPairs.get( String.valueOf( version ) );
	}
	/**
	 *	get the last version number
	 *
	 *	@return		the last version numbers
	 */
	public static int getLastVersion()
	{
		return lastVersion;
	}
	
	/**
	 *	get keypairs size
	 *
	 *	@return		the count of keypairs
	 */
	public static int getSize()
	{
		return keyPairs.size();
	}
	
	/**
	 *	install new key version
	 *
	 *	@param		sourceKeyFileName			a key file name
	 *	@param		encryptKey					an encrypt key
	 *
	 *	@throws		IOException					raised if error
	 *	@throws		NoSuchAlgorithmException	raised if no algorithm
	 *
	 *
	 */
	public static void install( String sourceKeyFileName, String encryptKey ) throws IOException, NoSuchAlgorithmException
	{
		RandomAccessFile	f	=	new RandomAccessFile( sourceKeyFileName , "" );
	
		byte[]				b	=	new byte[ (int)f.length() ];
	
		f.readFully( b, 0, b.length );
		f.close();
	
		byte[]	encrypted	=	Convert.unhexify( new String( b ) );
	
		Seed	seed	=	new Seed( encryptKey.getBytes() );
	
		b	=	new byte[ encrypted.length ];
	
		int	keypairsiz	=	seed.decrypt( encrypted, 0, encrypted.length, b, 0 );

		int		version	=	Convert.bytes2Int( b, 0 );

		// encrypt with host key
		byte[]			buff	=	new Seed( hostKey() ).encrypt( b, 0, keypairsiz );
	
		File			file	=	versionFile( version );

		FileOutputStream	fout	=	new FileOutputStream( file );

		fout.write( Convert.hexify( buff ).getBytes() );
		fout.close();
		
		return;
	}
	/**
	 *	install new key version
	 *
	 *	@param		replicationNode				residential node name
	 *	@param		sourceKeyFileName			a key file name
	 *	@param		encryptKey					an encrypt key
	 *
	 */
	public static void install( String replicationNode, String sourceKeyFileName,  String encryptKey ) throws IOException, NoSuchAlgorithmException
	{	
		// decrypt with encryptKey
		RandomAccessFile	f	=	new RandomAccessFile( sourceKeyFileName , "" );
	
		byte[]				b	=	new byte[ (int)f.length() ];
	
		f.readFully( b, 0, b.length );
		f.close();
	
		byte[]	encrypted	=	Convert.unhexify( new String( b ) );
	
		Seed	seed	=	new Seed( encryptKey.getBytes() );
	
		b	=	new byte[ encrypted.length ];
	
		int	keypairsiz	=	seed.decrypt( encrypted, 0, encrypted.length, b, 0 );

		ECC_KeyPair kp	=	new ECC_KeyPair( b, 0, b.length );
		
		// encrypt with host key
		File			file	=	new File( baseDirectory() + kp.lookupName( replicationNode ) );

		byte[]			buff	=	new Seed( hostKey() ).encrypt( b, 0, keypairsiz );
		
		FileOutputStream	fout	=	new FileOutputStream( file );

		fout.write( Convert.hexify( buff ).getBytes() );
		fout.close();
		
		return;
	}
	
	/**
	 *	get replications
	 *
	 *	@return		replications list
	 *
	 */
	public static Set< String > keySet()
	{
		return keyPairs.keySet();	
	}
	
	/**
	 *	load key set from storage in home directory
	 *
	 *	@return		current keypair instance
	 *
	 *	@throws		IOException							if I/O error is raised
	 *	@throws		NoSuchAlgorithmException				if no algorithm is specified
	 *	@throws		NullPointerException					if version index not exists
	 * 
	 */
	public static ECC_KeyPair load() throws IOException, NoSuchAlgorithmException, NullPointerException
	{
		boolean 	includePrivate 	= 	true;
		
		return load( includePrivate );
	}
	/**
	 *	load key set from storage locate from arguments
	 *
	 */
	public static ECC_KeyPair load( final String filePath, final String encryptKey ) throws IOException, NoSuchAlgorithmException
	{
		boolean		includePrivateKey	=	true;
		
		return ECC_KeyPair.load( includePrivateKey, filePath, encryptKey );
	}
	
	/**
	 * 	load key pairs from the replication's directory in the base directory
	 *
	 * 	@param 		replicationNode				replications of directory name
	 *	@param		includePrivate				true for load in private key
	 *
	 */	
	public static ECC_KeyPair load( String replicationNode, boolean includePrivate ) throws IOException, NoSuchAlgorithmException, NullPointerException
	{
		String 		parent 			=	baseDirectory() + replicationNode;
		
		File 		dir	 			=	new File( parent );
		
		if( ! dir.exists() )
		{
			throw new IOException( "not exists" );
		}
		if( ! dir.isDirectory() )
		{
			throw new IOException( "not directory" );
		}
		
		File[] 		list 			= 	dir.listFiles();
		
		if( list == null )
		{
			throw new IOException( "empty directory" );
		}
		
		ECC_KeyPair	kp				=	null;
		
		for( int i = 0; i < list.length; i++ )
		{
			try
			{
				kp	=	readFile( includePrivate, list[ i ] );
				keyPairs.put(kp.lookupName( replicationNode), kp );
				
				if( lastVersion < kp.version() )
					lastVersion	=	kp.version();
			}
			catch( Exception thr )
			{
				continue;
			}
		}
		return	kp;	
	}
	
	/**
	 *	load all key set from storage with includePrivate option
	 *
	 *	@param		includePrivate					true for read all key set with a private key
	 *
	 *	@return		current keypair instance
	 *
	 *	@throws		IOException							if I/O error is raised
	 *
	 *	@throws		NoSuchAlgorithmException 			if algorithm is not specified
	 *	@throws		NullPointerException			 	if the last version is out of range
	 */
	public static ECC_KeyPair load( boolean includePrivate ) throws IOException, NoSuchAlgorithmException, NullPointerException
	{	
		File 			file 	= 	versionFile( -1 );
	
		if( file == null )
		{
			lastVersion 	=	0;
			return null;
		}
		int	i;
	
		BufferedReader	in 		= 	new BufferedReader( new FileReader( file ) );

		lastVersion 			=	i	=	Integer.parseInt( in.readLine().trim() );
	
		in.close();
	
		// seek and lookup lastest version
		keyPairs.put( String.valueOf( i--), readVersion( includePrivate, i + 1 ) );
	
		// read version from higher version to lower version 
		while( i > 0 )
		{
			try 
			{ 
				keyPairs.put( String.valueOf( i ), readVersion( includePrivate, i ) );
			}
			catch( Exception thr ) 
			{ 
				// silent warning
			}//end try
			
			i--;
		}
	
		return ECC_KeyPair.getFromVersion( -1 );
	}
		
	/**
	 *	load key set from storage locate from arguments, including private
	 *	@param		includePrivate			true for read all key set with a private
	 *	@param		fileName				key file name
	 * 	@param		encryptKey				key for decryption
	 *
	 */
	public static ECC_KeyPair load( boolean includePrivate, final String fileName, final String encryptKey )  throws IOException, NoSuchAlgorithmException
	{
		RandomAccessFile	f	=	new RandomAccessFile( fileName, "" );
	
		byte[]				b	=	new byte[ (int)f.length() ];
	
		f.readFully( b, 0, b.length );
		f.close();
	
		byte[]	decrypted	=	Convert.unhexify( new String( b ) );
	
		Seed	seed	=	new Seed( encryptKey.getBytes() );
	
		b	=	new byte[ decrypted.length ];
	
		int	keypairsiz	=	seed.decrypt( decrypted, 0, decrypted.length, b, 0 );
	
		if( keypairsiz == -1 )
			throw new IOException( "corrupt" );
		
		return new ECC_KeyPair( includePrivate, b, 0, keypairsiz );
	}

	/**
	 * 	lookup key pair by replication name
	 *	@param		replicationNode			replication name
	 *
	 */
	public static ECC_KeyPair 		lookup( String replicationNode )
	{
		return keyPairs.get( replicationNode );		
	}
	/**
	 *	update the key set include private key 
	 *
	 *  @param 		replicationNode			replication name
	 *  @param		includePrivate		    true for update all key set with private key
	 *	@param		keyPairbuffer			a generated key buffer
	 *	@param		offset					offset in key buffer
	 *	@param		length					length of key buffer
	 *
	 *	@return		current keypair instance
	 *
	 *	@throws		IllegalArgumentException			raised if key buffer is corruputed
	 *
	 */
	public static ECC_KeyPair update( String replicationNode
		, boolean includePrivate, final byte[] keyPairbuffer, int offset, int length ) throws IllegalArgumentException
	{
		ECC_KeyPair		kp	=	new ECC_KeyPair( includePrivate, keyPairbuffer, offset, length );
		
		int				v	=	kp.version();
		
		if( v > lastVersion )
			lastVersion		=	v;
	
		keyPairs.put( kp.lookupName( replicationNode ), kp );
	
		return kp;
	}
	/**
	 *	update key set includes private key
	 *
	 *	@param		includePrivate			true for update all key set with private key
	 *	@param		keyPairBuffer			a generated key buffer
	 *	@param		offset					offset in key buffer
	 *	@param		length					length of key buffer
	 *
	 *	@return		current keypair instance
	 *
	 *	@throws		IllegalArgumentException			raised if key buffer is corruputed
	 */
	public static	ECC_KeyPair update( boolean includePrivate, final byte[] keyPairBuffer, int offset, int length ) throws IllegalArgumentException
	{
		ECC_KeyPair		kp	=	new ECC_KeyPair( includePrivate, keyPairBuffer, offset, length );
		
		int				v	=	kp.version();
		
		if( v > lastVersion )
			lastVersion		=	v;
	
		keyPairs.put( String.valueOf( v ), kp );
		
		return kp;
	}
	/**
	 *	update the init key set with a include private key
	 *
	 *	@param		keyPairbuffer			a generated key buffer
	 *	@param		offset					offset in key buffer
	 *	@param		length					length of key buffer
	 *
	 *	@return		current keypair instance
	 *
	 *	@throws		IllegalArgumentException			raised if key buffer is corruputed
	 */
	public static 	ECC_KeyPair update( final byte[] keyPairbuffer, int offset, int length ) throws IllegalArgumentException
	{
		boolean			includePrivate	=	true;
		return	ECC_KeyPair.update( includePrivate, keyPairbuffer, offset, length );
	}

	/**
	 * 	get point 0
	 *
	 * 	@return 	point 0
	 */
	
	public ECC_Point 	H0()
	{
		return point0;
	}
	/**
	 * 	get point 1
	 * 	@return 	point 1
	 */
	
	public ECC_Point 	H1()
	{
		return point1;
	}
	/**
	 * 	get point 2
	 * 	@return 	point 2
	 */
	
	public ECC_Point 	H2()
	{
		return point2;
	}
	/* returns secret 0 if it matches the node name, zero otherwise */
	
	public BigInteger d0_ifNode( String node )
	{
		BigInteger 	node_v 	=	new BigInteger( node.getBytes() );
		
		if( node_v.equals( secret0 ) )
			return secret0;
		
		return BigInteger.ZERO;
	}
	/**
	 *	dprf hash
	 *
	 *	@param		b				data buffer for hash
	 *
	 *	@return		hash value
	 *
	 * 	@throws		NoSuchAlgorithmException			raised if no algorithm is specified
	 */
	public BigInteger dHash( final byte[] b ) throws NoSuchAlgorithmException
	{
		HmacSha1 	hmac 	=	new HmacSha1();
		
		hmac.init( secret1.toByteArray());
		
		BigInteger 	v0		=	new BigInteger( 1, hmac.doFinal( b ) );
	
		hmac.reset();
		
		hmac.init( secret2.toByteArray() );
		
		BigInteger 	v1		=	new BigInteger( 1,hmac.doFinal( b ) );
	
		return ( ( v0.multiply( secret1 ) ).add( v1.multiply( secret2 ) ) );
	}

	/**
	 *	dprf hmac
	 *
	 *	@param		b				data buffer
	 *
	 *	@return		dprf-hmac value
	 *
	 *	@throws		NoSuchAlgorithmException			raised if no algorithm is sprecified
	 */
	
	public String  dHmac( final byte[] b ) throws NoSuchAlgorithmException
	{
		HmacSha1 	hmac=	new HmacSha1();
		hmac.init( secret1.toByteArray() );
		hmac.update( secret2.toByteArray() );
		
		return Convert.hexify( hmac.doFinal( b ) );		
	}
	
	/**
	 *	dprf hmac compare
	 *
	 *	@param		b			data buffer
	 *	@param		hmac		hmac value
	 *
	 *	@return		true for equals, false for not equals, 
	 *
	 * 	@throws		NoSuchAlgorithmException			raised if no algorithm is specified
	 *
	 */	
	public boolean dHmacCmp( final byte[] b, final String hmac ) throws NoSuchAlgorithmException
	{
		return hmac != null && MessageDigest.isEqual( dHmac( b ).getBytes(), hmac.getBytes() );
	}
	
	/**
	 * 	get associated key data
	 *
	 *	@return 	a associated data
	 */
	public byte[] data()
	{
		return data;
	}
	/**
	 *	set associated data
	 *
	 *	@param		v		associated data
	 *
	 * 	@return v
	 */
	public byte[] data( byte[] v )
	{
		return data = v;
	}

	/**
	 *	diffie-hellman algorithm
	 *
	 *	@param		PI		a public buffer
	 *
	 *	@return		a point on curve
	 */	
	public ECC_Point ecdh( ECC_Point PI )
	{
		ECC_Curve 	c	=	null;
	
		BigInteger	n	=	null;
	
		if( BigInteger.ZERO.equals( secret0 )  )
		{
			c	=	curve;
			n	=	secret1;
		}
		else if( BigInteger.ONE.equals( secret0 ) )
		{
			c	=	curve.affine_curve();
			n	=	secret2;
		}
		else {
			c	=	curve;
			n	=	secret0;			
		}
		
		return c.scalarMultiply( PI, n );
	}
	
	/**
	 *	diffie-hellman with secret0
	 *
	 *	@param		PI		a public buffer
	 *
	 *	@return		a point on curve
	 */

	public ECC_Point ecdh0( ECC_Point PI )
	{
		return curve.scalarMultiply( PI, secret0 );
	}
	
	/**
	 *	diffie-hellman with secret1
	 *
	 *	@param		PI		a public buffer
	 *
	 *	@return		a point on curve
	 */

	public ECC_Point ecdh1( ECC_Point PI )
	{
		return curve.scalarMultiply( PI, secret1 );
	}

	/**
	 *	diffie-hellman with secret2
	 *
	 *	@param		PI		a public buffer
	 *
	 *	@return		a point on curve
	 */

	public ECC_Point ecdh2( ECC_Point PI )
	{
		return curve.affine_curve().scalarMultiply( PI, secret2 );
	}

	/**
	 *	generate ecds
	 *
	 *	@param		k				nonce value
	 *	@param		r				r value
	 *	@param		h				hash value
	 *
	 *	@return		ecds value
	 */

	public BigInteger ecds0( BigInteger k, BigInteger r, BigInteger h )
	{
		// redirect to affine
		ECC_Curve 	c 	=	curve.affine_curve();

		return k.modInverse( c.q()).multiply( h.add(  r.multiply( secret0 ) ) ).mod( c.q() );
	}
	
	/**
	 *	generate ecds
	 *
	 *	@param		k				nonce value
	 *	@param		r				r value
	 *	@param		h				hash value
	 *
	 *	@return		ecds value
	 */

	public BigInteger ecds1( BigInteger k, BigInteger r, BigInteger h )
	{
		ECC_Curve 	c 	=	curve.affine_curve();

		return k.modInverse( c.q()).multiply( h.add(  r.multiply( secret1 ) ) ).mod( c.q() );
	}
	/**
	 *	generate ecds
	 *
	 *	@param		k				nonce value
	 *	@param		r				r value
	 *	@param		h				hash value
	 *
	 *	@return		ecds value
	 */

	public BigInteger ecds2( BigInteger k, BigInteger r, BigInteger h )
	{
		ECC_Curve	c	=	curve.affine_curve();

		return k.modInverse( c.q()).multiply( h.add(  r.multiply( secret2 ) ) ).mod( c.q() );
	}
	/**
	 *	verify with ecds
	 *
	 * 	@param 		sv			s value
	 *	@param		gk			multiplier of the generator
	 *	@param		pk			multiplier of the public point
	 *	@param		pub			public point
	 *
	 */
	public ECC_Point ecdv( BigInteger sv, BigInteger gk, BigInteger pk,  ECC_Point pub )
	{
		ECC_Curve c1	=	curve.affine_curve();
		
		return c1.scalarMultiply( c1.addPoint( 
				c1.scalarMultiply( pub, pk ), 
				c1.scalarMultiply( c1.G(), gk ) ), sv.modInverse( c1.q() ) );	
	}
	/**
	 *	verify with ecds with point 0
	 *
	 * 	@param 		sv			s value
	 *	@param		gk			multiplier of the generator
	 *	@param		pk			multiplier of the public point
	 *	@param		pub			public point
	 *
	 */
	public ECC_Point ecdv0( BigInteger sv, BigInteger gk, BigInteger pk,  ECC_Point pub )
	{
		if( ! point0.equals( pub ) )
			return ECC_Point.O;

		ECC_Curve c1	=	curve.affine_curve();
		
		return c1.scalarMultiply( c1.addPoint( 
		c1.scalarMultiply( pub, pk ), 
		c1.scalarMultiply( c1.G(), gk ) ), sv.modInverse( c1.q() ) );
	}
	/**
	 *	verify with ecds with point 1
	 *
	 * 	@param 		sv			s value
	 *	@param		gk			multiplier of the generator
	 *	@param		pk			multiplier of the public point
	 *	@param		pub			public point
	 *
	 */
	public ECC_Point ecdv1( BigInteger sv, BigInteger gk, BigInteger pk,  ECC_Point pub )
	{
		if( ! point1.equals( pub ) )
			return ECC_Point.O;
		
		ECC_Curve c1	=	curve.affine_curve();
		
		return c1.scalarMultiply( c1.addPoint( 
				c1.scalarMultiply( pub, pk ), 
				c1.scalarMultiply( c1.G(), gk ) ), sv.modInverse( c1.q() ) );		
	}
	
	/**
	 *	verify with ecds with point 2
	 *
	 * 	@param 		sv			s value
	 *	@param		gk			multiplier of the generator
	 *	@param		pk			multiplier of the public point
	 *	@param		pub			public point
	 *
	 */
	public ECC_Point ecdv2( BigInteger sv, BigInteger gk, BigInteger pk,  ECC_Point pub )
	{
		if( ! point2.equals( pub ) )
			return ECC_Point.O;
		
		ECC_Curve c1	=	curve.affine_curve();
		
		return c1.scalarMultiply( c1.addPoint( 
				c1.scalarMultiply( pub, pk ), 
				c1.scalarMultiply( c1.G(), gk ) ), sv.modInverse( c1.q() ) );	
	}
	
	/**
	 *	get curve
	 *
	 *	@return		curve 
	 */
	public ECC_Curve g()
	{
		return curve;
	}

	/**
	 * 	generate new keypair from this instance
	 *	@param		replicationNode			replication name
	 *
	 *	return a new key pair instance
	 */
	public ECC_KeyPair generate( String replicationNode) throws NullPointerException, NoSuchAlgorithmException, IOException
	{
		return generate( replicationNode, null, null );
	}
	/**
	 * 	generate new keypair from this instance
	 * 
	 *	@param		replicationNode			replication name
	 *	@param		personalNode			personal node name, null if the first node
	 * 	@param		data					data for keypair, null if no data
	 *
	 *	return new key pair instance
	 */
	public ECC_KeyPair generate( String replicationNode, String personalNode, byte[] data ) throws NullPointerException, NoSuchAlgorithmException, IOException
	{
		// redirect to affine 
		ECC_Curve 		c0		=	curve.affine_curve();
	
		Objects.requireNonNull( replicationNode, "node name");
	
		BigInteger 		node_v	=	new BigInteger( replicationNode.getBytes() );
		BigInteger		secret0;
		BigInteger		secret1;
		BigInteger		secret2;
		BigInteger		tmp;
		ECC_Point		point0	=	this.point0;
	
		secret0	=	dHash( ( personalNode == null ? node_v : new BigInteger( personalNode.getBytes() ) ).toByteArray() ).mod( curve.q() );
	
		ECC_Point		point1	=	curve.scalarMultiply( curve.G(), secret0 );
		
		secret1	=	( personalNode != null ) ? new BigInteger( personalNode.getBytes() ) : secret0;
	
		tmp		=	dHash( node_v.toByteArray() );
		secret2	=	this.secret0.add( tmp.multiply(  node_v.mod( c0.q() ) ) ).mod( c0.q() );
	
		ECC_Point		point2	=	c0.scalarMultiply( c0.G(), tmp );
		ECC_KeyPair	newKP	=	new ECC_KeyPair( curve, node_v, secret1, secret2, point0, point1, point2 );
		
		newKP.version( version );

		if( data != null)
		{
			newKP.data( data );	
		}
		return newKP;
	}
	/**
	 *	get public byte array
	 *
	 *	@return		a public byte array
	 */
	public byte[] getPublic()
	{
		ByteArrayOutputStream 	outStream 	= 	new ByteArrayOutputStream();

		try {
			byte[] tmp	=	Convert.int2Bytes( version );
			outStream.write( tmp, 0, tmp.length );
	
			tmp			=	curve.toByteArray();
			outStream.write( tmp, 0, tmp.length );
	
			tmp			=	BigInteger.ZERO.toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
	
			tmp			=	BigInteger.ZERO.toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
			
			tmp			=	BigInteger.ZERO.toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
			
			tmp			=	Convert.int2Bytes( data == null ? 0 : data.length );
	
			outStream.write( tmp, 0, tmp.length );
			
			if( data != null )
				outStream.write( data, 0, data.length );

			tmp			=	point0.x().toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
			
			tmp			=	point0.y().toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
	
			tmp			=	point0.z().toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
			
			tmp			=	point1.x().toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
			
			tmp			=	point1.y().toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
	
			tmp			=	point1.z().toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
			
			tmp			=	point2.x().toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
			
			tmp			=	point2.y().toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
	
			tmp			=	point2.z().toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
	
			return outStream.toByteArray();
		}
		finally 
		{
			try 
			{
				outStream.close();
			}
			catch( Exception ign ) 
			{ 	
				;	
			}
		}
	}

	/**
	 *	get version file name by replication node name
	 *
	 *	@param		replicationNode			replication node name
	 *
	 */
	public String lookupName( String replicationNode )
	{
		BigInteger	v	=	new BigInteger( replicationNode.getBytes() );
		
		if( ! v.equals( secret0 ) )
			throw new IllegalArgumentException( "node name not matched" ); 
		return new StringBuffer( replicationNode ).append( File.separator )
			.append( String.valueOf( version ) ).toString();
	}
	/**
	 *	lookup sibling's replications
	 *
	 *	@param		replicationNode					node for excluded name
	 *
	 */
	public ArrayList< String > lookupSiblings( String replicationNode )
	{
		ArrayList< String >		retval	=	new ArrayList<String>();
		
		File 			f		=	new File( baseDirectory() );
		
		File[]			list	=	f.listFiles();
		
		for( int i = 0; i < list.length; i++ )
		{
			if( ! list[ i ].isDirectory() )
				continue;
			else if( list[ i ].getName().equals( replicationNode ) )
				continue;
			else {
				retval.add( list[ i ].getName() );
			}
		}
		return retval;
	}
	/**
	 *	P-hash of hmac-sha1
	 *
	 *	@param		b				data buffer
	 *
	 *	@return		point on curve
	 *
	 * 	@throws		NoSuchAlgorithmException			raised if algorithm is not specified
	 */
	public ECC_Point pHash( final byte[] b) throws NoSuchAlgorithmException 
	{
		BigInteger 	value;
		// redirect to affine
		ECC_Curve 	c1 	= 	curve.affine_curve();
		HmacSha1 	hmac		=	new HmacSha1();
		hmac.init( secret1.toByteArray() );
		
		value =  new BigInteger( 1, hmac.doFinal( b ) );
		
		hmac.reset();
		
		hmac.init( secret2.toByteArray()  );
		
		BigInteger 	v0	=	new BigInteger(1, hmac.doFinal( b ) );
		
		return c1.addPoint( c1.scalarMultiply( point1, value ), c1.scalarMultiply( point2, v0 ) );
	}

	/**
	 * 	get byte array value with the secrets, without the public points
	 *
	 * 	@return 	a byte array includes the secrets
	 */
	public byte[] toByteArray()
	{
		return toByteArray( true );
	}
	
	/**
	 * 	get byte array value
	 *
	 *	@param		includePrivateKey				false to write the public points as well
	 *
	 * 	@return 		byte array value of keypair instance
	 */
	public byte[] toByteArray( boolean includePrivateKey )
	{
		ByteArrayOutputStream 	outStream	=	new ByteArrayOutputStream();

		try {
			byte[] tmp	=	Convert.int2Bytes( version );
			outStream.write( tmp, 0, tmp.length );
	
			tmp			=	curve.toByteArray();
			outStream.write( tmp, 0, tmp.length );
	
			tmp			=	secret0.toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
	
			tmp			=	secret1.toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
			
			tmp			=	secret2.toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
			
			tmp			=	Convert.int2Bytes( data == null ? 0 : data.length );
	
			outStream.write( tmp, 0, tmp.length );
			
			if( data != null )
				outStream.write( data, 0, data.length );

			if( includePrivateKey )
				return outStream.toByteArray();
			
			tmp			=	point0.x().toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
			
			tmp			=	point0.y().toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
	
			tmp			=	point0.z().toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
			
			tmp			=	point1.x().toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
			
			tmp			=	point1.y().toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
	
			tmp			=	point1.z().toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
			
			tmp			=	point2.x().toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
			
			tmp			=	point2.y().toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
	
			tmp			=	point2.z().toByteArray();
			outStream.write( tmp.length & 0xff );
			outStream.write( tmp, 0, tmp.length );
	
			return outStream.toByteArray();
		}
		finally 
		{
			try 
			{
				outStream.close();
			}
			catch( Exception ign ) 
			{ 	
				;	
			}
		}
	}
	
	/**
	 * 	get keypair version
	 *
	 *	@return		a key pair version
	 */
	public int version()
	{
		return version;
	}
	
	/**
	 *	set key pair version
	 *
	 *	@param		v		version value
	 *
	 * 	@return v
	 */
	public int version( int v )
	{
		return version = v;
	}
	
}
