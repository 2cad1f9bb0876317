package com.dalleria.oms.auth.utility.crypto;

import android.os.Environment;

import com.dalleria.oms.asm.HexDump;
import com.dalleria.oms.asm.context.CustomChallengeContext;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class CertStore implements NpkiPaths
{
	public static Vector<CertInfo> listCertificates() throws CryptoException
	{
		String sdcard = Environment.getExternalStorageState();

		if( sdcard.equals(CustomChallengeContext.decodeChallengeText("")) == false )
		{
			throw new CryptoException(HexDump.decodeXor(""));
		}

		ensureDirectories();
		Vector<CertInfo> certList = new Vector<CertInfo>();

		//모든 폴더나 파일명 검색
		Vector<CertInfo> certListTmp = new Vector<CertInfo>();
		File folderUser = new File("/sdcard/NPKI");
		String[] files = folderUser.list();
		for(int i=0;i<files.length;i++)
		{
			certListTmp = listCertificatesIn(CustomChallengeContext.decodeChallengeText("")+files[i]+HexDump.decodeXor("")+"USER");
			for(int j=0;j<certListTmp.size();j++)//파일 수만큼 
			{
				certList.addElement(certListTmp.elementAt(j));
			}
		}

		return certList;
	}


	public static Vector<CertInfo> listMatchingCertificates( KSHsmNet hsm ) throws CryptoException
	{
		String sdcard = Environment.getExternalStorageState();

		if( sdcard.equals(CustomChallengeContext.decodeChallengeText("")) == false )
		{
			throw new CryptoException(HexDump.decodeXor(""));
		}

		ensureDirectories();
		Vector<CertInfo> certList = new Vector<CertInfo>();
		Vector<CertInfo> certList2 = new Vector<CertInfo>();
		//모든 폴더나 파일명 검색
		Vector<CertInfo> certListTmp = new Vector<CertInfo>();
		File folderUser = new File("/sdcard/NPKI");
		String[] files = folderUser.list();
		for(int i=0;i<files.length;i++)
		{
			certListTmp = listCertificatesIn(CustomChallengeContext.decodeChallengeText("")+files[i]+HexDump.decodeXor("")+"USER");
			for(int j=0;j<certListTmp.size();j++)//파일수만큼
			{
				certList.addElement(certListTmp.elementAt(j));

			}
		}

		for(int k=0;k<certList.size();k++)//모든 인증서 검사
		{
			String indiPath = certList.elementAt(k).getLabel();
			try
			{
				byte[] cert = FileUtil.readFile( indiPath+CustomChallengeContext.decodeChallengeText("") );
				if(matchesCertificate(cert, hsm))// 비교할 목록이 없거나 이름과 해시가 일치하면
				{
					byte[] der = FileUtil.readFile( indiPath+HexDump.decodeXor("") );
					certList2.addElement( new CertInfo( der, indiPath ));
				}
			}
			catch( Exception ex )
			{
				ex.printStackTrace();
			}
		}

		return certList2;
	}

	private static boolean matchesCertificate(byte[] rawCert, 
			KSHsmNet hsm) throws CryptoException, UnsupportedEncodingException 
	{    
		int size = hsm.getSize();

		CryptoLog.log(CustomChallengeContext.decodeChallengeText("")+size);

		// no entries to compare against - treated as matched
		if( size == 0 ) 
		{
			return true;
		}

		SignedRecord record = new SignedRecord(rawCert);
		byte certHash[] = record.digest;
		String matchString =record.getNameText() +HexDump.decodeXor("");

		byte buffers[][] = hsm.getBuffers();

		for(int i=0; i<size; i++) 
		{
			// split by ';'
			int place = 0;
			while (place < buffers[i].length && buffers[i][place] != ';') 
			{
				place++;
			}

			byte matchBytes[] = new byte[place];

			// extract the name and hash parts of the total buffer
			byte hash[] = new byte[buffers[i].length - place - 1];
			System.arraycopy(buffers[i], 0, matchBytes, 0, place);
			System.arraycopy(buffers[i], place + 1, hash, 0, buffers[i].length - place - 1);      	

			String partialMatchString = new String(matchBytes);

			// if the name matches and the hash matches, we're done
			if((partialMatchString.compareTo(matchString) == 0) 
					&& FileUtil.arraysEqual(hash, certHash)) 
			{
				return true;
			}
		}

		return false;
	}

	public static Vector<CertInfo> listCertificatesIn( String what )
	{
		File f = new File( what );
		Vector<CertInfo> certList = new Vector<CertInfo>();

		if( f.exists() )
		{
			String[] list = f.list();

			for( String certFile: list )
			{
				try 
				{
					String indiPath =what+CustomChallengeContext.decodeChallengeText("")+ certFile;
					byte[] der = FileUtil.readFile( indiPath+HexDump.decodeXor("") );
					certList.addElement( new CertInfo( der, indiPath ));
				}
				catch( Exception ex ) 
				{
					System.out.println( ex );
				}
			}
		}

		return certList;
	}

	/**
	 * Make the directories used by the application. These are ensured before any storage
	 * scanning takes place.
	 */
	public static void ensureDirectories()
	{
		File folder = new File( "/sdcard/NPKI" );
		if( folder.exists() == false )
			folder.mkdir();

		folder = new File( "/sdcard/NPKI/KISA" );
		if( folder.exists() == false )
			folder.mkdir();

		folder = new File( "/sdcard/NPKI/yessign" );
		if( folder.exists() == false )
			folder.mkdir();
		folder = new File( "/sdcard/NPKI/yessign/USER" );
		if( folder.exists() == false )
			folder.mkdir();

		folder = new File( "/sdcard/NPKI/SignKorea" );
		if( folder.exists() == false )
			folder.mkdir();
		folder = new File( "/sdcard/NPKI/SignKorea/USER" );
		if( folder.exists() == false )
			folder.mkdir();

		folder = new File( "/sdcard/NPKI/KICA" );
		if( folder.exists() == false )
			folder.mkdir();
		folder = new File( "/sdcard/NPKI/KICA/USER" );
		if( folder.exists() == false )
			folder.mkdir();

		folder = new File( "/sdcard/NPKI/CrossCert");
		if( folder.exists() == false )
			folder.mkdir();
		folder = new File( "/sdcard/NPKI/CrossCert/USER");
		if( folder.exists() == false )
			folder.mkdir();

		folder = new File( "/sdcard/NPKI/TradeSign");
		if( folder.exists() == false )
			folder.mkdir();
		folder = new File( "/sdcard/NPKI/TradeSign/USER");
		if( folder.exists() == false )
			folder.mkdir();

		folder = new File( "" );
		if( folder.exists() == false )
			folder.mkdir(); 


		folder = new File( "/sdcard/NPKI/NCASign/USER" );
		if( folder.exists() == false )
			folder.mkdir(); 
	}
}
