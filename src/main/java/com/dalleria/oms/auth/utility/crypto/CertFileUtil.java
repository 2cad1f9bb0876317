package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.storage.ConfigDb;
import com.dalleria.oms.auth.database.PaletteColumns;

import java.io.File;
import java.io.IOException;

public class CertFileUtil 
{	
	/**
	 * 폴더 내 모든 파일과 폴더 자신을 삭제
	 */
	public static int deleteDirectory(String path) 
	{
		final File folder = new File( path );
		final String[] files = folder.list();

		//folder 내 모든 파일 삭제
		for (int i = 0; i < files.length; i++) 
		{
			File target = new File(path+PaletteColumns.decodeString("")+files[i]);

			if(target.delete()==false)
			{
				return -300;
			}
		}
		//folder 자신 삭제
		if( folder.delete() == false )
		{
			return -301;
		}
		
		return 0;
	}

	public static int storeEncrypted(String path, byte[] algorithmParameter, byte[] encryptedFile) throws CryptoException, IOException 
	{
		SignatureService sigServiceFinal = new SignatureService();
		CryptoLog.logBytes(PaletteColumns.decodeString(""), algorithmParameter );
		CryptoLog.logBytes(ConfigDb.decodeString(""), encryptedFile );
		return sigServiceFinal.signAndSaveFile(path, algorithmParameter, encryptedFile);
	}
	
	public static int storeFile(String path, byte[] encryptedFile) throws CryptoException, IOException 
	{
		SignatureService sigServiceFinal = new SignatureService();
		return sigServiceFinal.signFileBytes(path, encryptedFile);
	}
}
