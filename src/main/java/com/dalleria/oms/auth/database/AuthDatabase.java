/*
 * Keeps an Android SQLite database of authenticator records, certificates, PNG descriptors,
 * palettes, key infos and configs, and serves reads and writes through one shared instance. While
 * idle, the first 15 bytes of the database file are zeroed: nearly every method calls
 * resetDbFile(false) to write the SQLite header back before using the database, and
 * resetDbFile(true) to zero it again on each exit. The temporary file gets the same treatment
 * through resetTmpDbFile. On construction, initDatabaseFiles copies the file from an app asset of
 * the same name on first run. When the file already exists and an asset hash saved in shared
 * preferences has changed, migrate extracts an asset to a temporary file, stored key infos and
 * configs are carried into it, and it replaces the main file. The constructor then opens the main
 * file read-write and marks the instance ready, and callers drive transactions through
 * beginTransaction, commitTransaction and endTransaction in that order.
 */
package com.dalleria.oms.auth.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.storage.ClientReqMsg;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.ByteHelper;
import etri.fido.common.DisplayPNGCharacteristicsDescriptor;
import etri.fido.common.MetadataStatement;
import etri.fido.common.rgbPalletteEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

import util.strings.text.codec.AsmStrings;

import setting.RaonLog;

public class AuthDatabase {
    static final String TAG = "";
    /**
     * The single shared instance, created and replaced only inside the synchronized getInstance.
     * It is set back to null when construction leaves it not ready, so the next call tries again.
     */
    private static AuthDatabase instance;
	/**
	 * Used for every database path, asset and preference lookup. releaseContext clears it and
	 * getInstance sets it again on a ready instance.
	 */
	private Context context;
	private final String name = "";
	private final String tmpDbName = "auth_sw_tmp.db";
	boolean enabled = true;
	/**
	 * Main database handle, opened read-write by the constructor and also by migrate. It stays
	 * open while the header bytes are zeroed between calls.
	 */
	private SQLiteDatabase database;
	/**
	 * Handle on the temporary database, opened only in migrate. insertTmpKeyInfos,
	 * updateTmpConfigs and queryTmpAuthenticators need migrate to have run first.
	 */
	private SQLiteDatabase tmpDatabase;
	private final int version = 1;


	/**
	 * Set only by the constructor. It is true once the main file had its header restored and was
	 * opened; getInstance discards an instance that is not ready.
	 */
	private boolean ready = false;
	
	// Overwrites the start of the database file: 15 zero bytes when isClose is set, the SQLite header otherwise.
	private boolean resetDbFile(boolean isClose){

		// The path comes from the app's database directory, so this is the same file the
		// constructor hands to SQLite.
		File file = new File(context.getDatabasePath(name).getPath());
		byte[] clearBytes = {'S','Q','L','i','t','e',' ','f','o','r','m','a','t',' ','3'};
		byte[] closeBytes = {0,
				0,
				0,
				0,
				0,
				0,
				0,
				0,
				0,
				0,
				0,
				0,
				0,
				0,
				0};
		// A missing file is logged and reported as false; the constructor uses that result to
		// decide readiness.
		if (file.exists()) {
			RandomAccessFile randomAccessFile = null;
			try {
				// A new RandomAccessFile starts at offset 0, so the write replaces exactly the
				// first 15 bytes and leaves the rest of the file, including byte 16, as it was.
				randomAccessFile = new RandomAccessFile(file, ClientReqMsg.decodeString(""));
				if (isClose) {
					randomAccessFile.write(closeBytes);
				} else {
					randomAccessFile.write(clearBytes);
				}
				randomAccessFile.close();
			} catch (IOException e) {
				e.printStackTrace();
				// The header may have been left unchanged here; among the shown callers, only the
				// constructor checks this result.
				return false;
			}
		} else {
            RaonLog.i(TAG, AsmStrings.decodeString(""));
            return false;
		}

		return true;
	}
	
	// Same as resetDbFile, for the temporary database file.
	private void resetTmpDbFile(boolean isClose) {
		File file = new File(context.getDatabasePath(tmpDbName).getPath());
		byte[] clearBytes = {'S','Q','L','i','t','e',' ','f','o','r','m','a','t',' ','3'};
		byte[] closeBytes = {0,
				0,
				0,
				0,
				0,
				0,
				0,
				0,
				0,
				0,
				0,
				0,
				0,
				0,
				0};
		// Unlike resetDbFile, a missing temporary file is passed over silently and nothing is
		// returned, so callers cannot tell whether the header changed.
		if (file.exists()) {
			RandomAccessFile randomAccessFile = null;
			try {
				randomAccessFile = new RandomAccessFile(file, ClientReqMsg.decodeString(""));
				if (isClose) {
					randomAccessFile.write(closeBytes);
				} else {
					randomAccessFile.write(clearBytes);
				}
				randomAccessFile.close();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}

		return;
	}
	/**
	 * Reads up to the first 15 bytes of the main database file into a local buffer. A missing file
	 * is skipped and a read error is only printed.
	 */
	private void readDbHeader() {

		File file = new File(context.getDatabasePath(name).getPath());
		byte[] readBytes = new byte[15];

		if (file.exists()) {
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
				inputStream.read(readBytes);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} finally {
				try {
					if (inputStream != null) {
                        inputStream.close();
                    }
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Order matters here. initDatabaseFiles may first create or replace the file, and the header
	 * must then be written back before openDatabase and the statement after it, since SQLite reads
	 * the header when it accesses the file. If the header cannot be written, for example because
	 * no file exists after initialization, the database is never opened and ready stays false. The
	 * last call zeroes the header while the handle stays open.
	 */
	private AuthDatabase(Context context) {
		this.context = context;
        initDatabaseFiles();
        if (resetDbFile(false)) {
            readDbHeader();
            database = SQLiteDatabase.openDatabase(this.context.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            // Runs one fixed statement on the fresh connection before ready is set. An exception
            // from opening or executing propagates out of getInstance.
            database.execSQL(ClientReqMsg.decodeString(""));
            ready = true;
        } else {
            ready = false;
        }

        RaonLog.i(TAG, AsmStrings.decodeString("") + ready);
        resetDbFile(true);
	}

	/**
	 * Builds the instance on first use. An instance that is not ready is never handed out: the
	 * field is cleared and null is returned, so a later call repeats the whole construction,
	 * including asset copying and migration. For an existing ready instance it only swaps in the
	 * caller's context.
	 */
	public synchronized static AuthDatabase getInstance(Context context) {
		if(instance == null) {
			instance = new AuthDatabase(context);
		}
		if (instance != null && !instance.isReady()) {
		    instance = null;
        } else {
            instance.setContext(context);
        }
		return instance;
	}

    public void setContext(Context context) {
        this.context = context;
    }
	
	public boolean isReady() {
		return ready;
	}
	
	/**
	 * Copies an asset into the temporary database path, replacing any file already there. It
	 * returns false only when the asset cannot be opened.
	 */
	boolean extractTmpDb() {
        FileOutputStream fileOutputStream = null;
        String dbFileName = tmpDbName;

        InputStream inputStream = null;
        // getParent of the database path is the database directory; mkdirs makes sure it exists
        // before the copy.
        File assetDbFile = new File(context.getDatabasePath(dbFileName).getParent());
        assetDbFile.mkdirs();
        File destFile = new File(assetDbFile, dbFileName);
        if (destFile.exists()) {
            destFile.delete();
        }

        try {
            inputStream = context.getAssets().open("");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (inputStream == null) {
            return false;
        }
        try {
            fileOutputStream = new FileOutputStream(destFile);
            byte[] readBytes = new byte[4096];
            // Copies in 4096-byte chunks until read returns 0 or -1.
            int readLength = inputStream.read(readBytes, 0, 4096);
            while (readLength > 0) {
                fileOutputStream.write(readBytes, 0, readLength);
                readLength = inputStream.read(readBytes, 0, 4096);
            }
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // copy errors are only logged; the result stays true
        return true;
	}

	/**
	 * Copies the temporary database over the main file. The main file is deleted before the
	 * temporary one is opened, so call this only after extractTmpDb has produced the temporary
	 * file and both handles are closed. It returns false when the temporary file cannot be opened
	 * or the copy throws.
	 */
	boolean restoreFromTmp() {
        FileOutputStream fileOutputStream = null;
        String dbFileName = name;

        FileInputStream inputStream = null;
        File assetDbFile = new File(context.getDatabasePath(dbFileName).getParent());
        File destFile = new File(assetDbFile, dbFileName);
        File tmpFile = new File(assetDbFile, tmpDbName);
        if (destFile.exists()) {
            destFile.delete();
        }

        try {
            inputStream = new FileInputStream(tmpFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (inputStream == null) {
            return false;
        }
        try {
            fileOutputStream = new FileOutputStream(destFile);
            byte[] readBytes = new byte[4096];
            int readLength = inputStream.read(readBytes, 0, 4096);
            while (readLength > 0) {
                fileOutputStream.write(readBytes, 0, readLength);
                readLength = inputStream.read(readBytes, 0, 4096);
            }
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;

    }

    /**
     * Decides whether a changed asset also changed the stored authenticators. It returns false at
     * once when the asset hash is unchanged. Otherwise it extracts the asset to the temporary
     * file, opens both databases, and compares their unfiltered authenticator lists by aaid.
     * Example: main holds A and B, temporary holds A and C; C finds no match, so the result is
     * true. Both handles are left open for initDatabaseFiles to close.
     */
    boolean migrate() {

        RaonLog.i(TAG, ClientReqMsg.decodeString(""));

        // isAssetUnchanged also saves the new hash whenever it differs, so the work below runs
        // once per asset change.
        if (isAssetUnchanged() == true) {
            return false;
        }

        AuthenticatorRecord[] oloList;
        AuthenticatorRecord[] tmpList;

        // Headers are written on both files before anything opens them. The temporary header is
        // written again after extraction, so the copied asset carries it too.
        resetDbFile(false);
        resetTmpDbFile(false);
        extractTmpDb();
        resetTmpDbFile(false);

        database = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        database.execSQL(AsmStrings.decodeString(""));
        tmpDatabase = SQLiteDatabase.openDatabase(context.getDatabasePath(tmpDbName).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        tmpDatabase.execSQL(ClientReqMsg.decodeString(""));

        // Passing true skips the allowed-aaid filter, so every stored authenticator takes part in
        // the comparison.
        oloList = queryAuthenticators(true);
        tmpList = queryTmpAuthenticators();

        // an empty or unreadable table gives null
        if (tmpList == null || oloList == null) {
            // Both null means both lists came back empty or unreadable, which gives false; exactly
            // one null gives true.
            return tmpList != oloList;
        }
        // Different counts already mean a change, so no per-row comparison is needed.
        if (tmpList.length != oloList.length) {
            RaonLog.e(TAG, AsmStrings.decodeString(""));
            return true;
        }

        // Each temporary aaid must equal some main aaid byte for byte. Order does not matter,
        // because the inner loop scans the whole main list.
        for (int i = 0; i < tmpList.length; i++) {
            boolean match = false;
            for (int j = 0; j < oloList.length; j++) {
                if (Arrays.equals(tmpList[i].getSignature(), oloList[j].getSignature()) == true) {

                    match = true;
                }
            }

            if (match == false) {
                if (tmpList.length != oloList.length) {
                    RaonLog.e(TAG, ClientReqMsg.decodeString(""));
                }
                return true;
            }
        }
        // Reached only when every temporary aaid was found, so the two lists are treated as the
        // same.
        return false;
    }

	/**
	 * Writes key infos into keyinfotbl of the temporary database, using the column mapping
	 * loadKeyInfos reads. Null or empty input returns false without touching the file. The first
	 * failing row stops the loop, and rows already written stay. tmpDatabase must already be open,
	 * which only migrate does.
	 */
	public boolean insertTmpKeyInfos(ArrayList<TokenBundle> keyInfos) {
		if (keyInfos == null) {
			return false;
		}
		if (keyInfos.size() == 0) {
			RaonLog.e(TAG, ClientReqMsg.decodeString(""));
			return false;
		}
		resetTmpDbFile(false);
		for (int i = 0; i < keyInfos.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("aaid", keyInfos.get(i).getPublicKey());
			values.put("keyid", keyInfos.get(i).getSignature());
			values.put("khaccesstoken", keyInfos.get(i).getKeyHandle());
			values.put("signcounter", Integer.valueOf(keyInfos.get(i).getSize()));
			try {
				if (tmpDatabase.insertOrThrow("keyinfotbl", null, values) == -1L) {
					resetTmpDbFile(true);
					return false;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				resetTmpDbFile(true);
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				resetTmpDbFile(true);
				return false;
			}
		}
		resetTmpDbFile(true);
		return true;
	}

	/**
	 * Reads every row of keyinfotbl from the main database into TokenBundle objects. It returns
	 * null when the table is empty or any step throws. The finally block zeroes the header on
	 * every path, including after the early returns that already did so.
	 */
	public ArrayList<TokenBundle> loadKeyInfos() {
		Cursor cursor = null;
		try {
			resetDbFile(false);
			cursor = database.query("keyinfotbl", null, null, null, null, null, null);
			if (cursor.getCount() == 0) {
				resetDbFile(true);
				return null;
			}
			ArrayList<TokenBundle> keyInfos = new ArrayList<>();
			// getCount was at least 1, so moveToFirst lands on a row and the do-while reads each
			// row once.
			cursor.moveToFirst();
			do {
				TokenBundle keyInfo = new TokenBundle();
				keyInfo.setPublicKey(KeyInfoColumns.getAaid(cursor));
				keyInfo.setSignature(KeyInfoColumns.getKeyId(cursor));
				keyInfo.setKeyHandle(KeyInfoColumns.getKhAccessToken(cursor));
				keyInfo.setSize(KeyInfoColumns.getSignCounter(cursor));
				keyInfos.add(keyInfo);
			} while (cursor.moveToNext());
			resetDbFile(true);
			return keyInfos;
		} catch (Exception e) {
			e.printStackTrace();
			resetDbFile(true);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			resetDbFile(true);
		}
	}

	/**
	 * Reads all rows of configtble into EncryptedBlob objects: aaid goes to data, userverify to
	 * flags, tokenlifetime to count, passcode to iv, tokencreationtime to timestamp and tokenvalue
	 * to key. An empty table or any error gives null.
	 */
	public ArrayList<EncryptedBlob> loadConfigs() {
		Cursor cursor = null;
		try {
			resetDbFile(false);
			cursor = database.query("configtble", null, null, null, null, null, null);
			if (cursor.getCount() == 0) {
				resetDbFile(true);
				return null;
			}
			ArrayList<EncryptedBlob> configs = new ArrayList<>();
			cursor.moveToFirst();
			do {
				EncryptedBlob config = new EncryptedBlob();
				config.setData(ConfigColumns.getAaid(cursor));
				config.setFlags(ConfigColumns.getUserVerify(cursor));
				config.setCount(ConfigColumns.getTokenLifetime(cursor));
				config.setIv(ConfigColumns.getPasscode(cursor));
				config.setTimestamp(ConfigColumns.getTokenCreationTime(cursor));
				config.setKey(ConfigColumns.getTokenValue(cursor));
				configs.add(config);
			} while (cursor.moveToNext());
			resetDbFile(true);
			return configs;
		} catch (Exception e) {
			e.printStackTrace();
			resetDbFile(true);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			resetDbFile(true);
		}
	}

	/**
	 * Updates configtble rows in the temporary database, one per config, each selected by the hex
	 * form of its data bytes. Each update must touch exactly one row, so a missing row or a
	 * duplicate aaid fails and stops the loop, leaving earlier updates in place. Null or empty
	 * input returns false.
	 */
	public boolean updateTmpConfigs(ArrayList<EncryptedBlob> configs) {
		if (configs == null) {
			return false;
		}
		if (configs.size() == 0) {
			RaonLog.e(TAG, ClientReqMsg.decodeString(""));
			return false;
		}
		resetTmpDbFile(false);
		for (int i = 0; i < configs.size(); i++) {
			String theAaid = ByteHelper.byteArrayToHexString(configs.get(i).getData());
			String whereClause = AsmStrings.decodeString("") + theAaid + ClientReqMsg.decodeString("");
			try {
				ContentValues values = new ContentValues();
				values.put("userverify", Integer.valueOf(configs.get(i).getFlags()));
				values.put("tokenlifetime", Integer.valueOf(configs.get(i).getCount()));
				values.put("passcode", configs.get(i).getIv());
				values.put("tokencreationtime", Long.valueOf(configs.get(i).getTimestamp()));
				values.put("tokenvalue", configs.get(i).getKey());
				if (tmpDatabase.update("configtble", values, whereClause, null) != 1) {
					resetTmpDbFile(true);
					return false;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				resetTmpDbFile(true);
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				resetTmpDbFile(true);
				return false;
			}
		}
		resetTmpDbFile(true);
		return true;
	}

	/**
	 * Prepares the main database file before the constructor opens it. An existing file goes
	 * through migrate. When that reports a change, the stored key infos and configs are carried
	 * into the temporary database, both handles are closed, the temporary file replaces the main
	 * one and the asset hash is saved. A missing file is copied from the asset of the same name.
	 */
	private void initDatabaseFiles() {
		String[] dbFileNames = {name};
		for (int i = 0; i < dbFileNames.length; i++) {
			File dbDir = new File(context.getDatabasePath(dbFileNames[i]).getParent());
			dbDir.mkdirs();
			File dbFile = new File(dbDir, dbFileNames[i]);
			if (dbFile.exists()) {
				RaonLog.e(TAG, ClientReqMsg.decodeString(""));
				if (migrate()) {
					// carry key infos and configs over into the freshly extracted database
					insertTmpKeyInfos(loadKeyInfos());
					// Config rows are updated, not inserted, so only aaids already present in the
					// extracted database receive their saved values.
					updateTmpConfigs(loadConfigs());
					// Both handles must be closed before restoreFromTmp deletes and rewrites the
					// main file.
					database.close();
					tmpDatabase.close();
					restoreFromTmp();
					saveAssetHash();
				} else {
					// On an unchanged hash migrate opens nothing, so the handles may still be
					// null. When it opened them and found no change, they are closed here.
					if (database != null) {
						database.close();
					}
					if (tmpDatabase != null) {
						tmpDatabase.close();
					}
				}
			}
			// Checked again rather than in an else, so a first run, or a file that migration did
			// not recreate, is filled from the asset.
			if (!dbFile.exists()) {
				FileOutputStream fileOutputStream = null;
				InputStream inputStream = null;
				try {
					inputStream = context.getAssets().open(dbFileNames[i]);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (inputStream == null) {
					// Without the asset there is nothing to copy. The constructor then finds no
					// file, and the instance stays not ready.
					return;
				}
				try {
					fileOutputStream = new FileOutputStream(dbFile);
					byte[] readBytes = new byte[4096];
					int readLength = inputStream.read(readBytes, 0, 4096);
					while (readLength > 0) {
						fileOutputStream.write(readBytes, 0, readLength);
						readLength = inputStream.read(readBytes, 0, 4096);
					}
					fileOutputStream.flush();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}


	/**
	 * Starts a non-exclusive transaction on the main database with a TransactionListener bound to
	 * this instance, only when none is active, so a second call does not nest. Work inside it is
	 * kept only if commitTransaction runs before endTransaction.
	 */
	public void beginTransaction() {
        resetDbFile(false);
		RaonLog.i(TAG, AsmStrings.decodeString(""));
		if (!database.inTransaction() && !database.inTransaction()) {
			database.beginTransactionWithListenerNonExclusive(new TransactionListener(this));
		}
        RaonLog.i(TAG, ClientReqMsg.decodeString(""));
        resetDbFile(true);
	}

	/**
	 * The header is restored before the close and zeroed after it, so the file on disk ends with a
	 * zeroed header. Later queries on this instance use the closed handle.
	 */
	public void closeDatabase() {
        resetDbFile(false);
		database.close();
        resetDbFile(true);
	}
	
	/**
	 * Turns metadata and key material into an AuthenticatorRecord ready for insertAuthenticator.
	 * The aaid text bytes become the signature, attestKeyPrivate the certificate and wrapKey the
	 * public key, and the counter starts at 0. Each metadata short goes to the setter whose getter
	 * insertAuthenticator writes to the matching column. authenticatorIndex is stored through
	 * setProtection, which insertAuthenticator writes to maxkeyhandles.
	 */
	private AuthenticatorRecord buildAuthenticator(MetadataStatement status, byte[] attestKeyPrivate, byte[] wrapKey, short authenticatorType, byte authenticatorIndex, short inputTimeout) {

		AuthenticatorRecord authenticator = new AuthenticatorRecord();
		short[] attestationTypes;
		// getBytes uses the platform default charset, and queryAuthenticators turns these bytes
		// back with new String under the same default.
		authenticator.setSignature(status.getAaid().getBytes());
		authenticator.setCertificate(attestKeyPrivate);
		authenticator.setPublicKey(wrapKey);
		authenticator.setCounter(0);
        authenticator.setAttestationType(authenticatorType);
        authenticator.setProtection(authenticatorIndex);
        authenticator.setTimeout((int)inputTimeout);

		short keyProtection = status.getKeyProtection();
		authenticator.setVersion(keyProtection);

		short matcherProtection = status.getMatcherProtection();
		authenticator.setMinor(matcherProtection);

		short authenticatorVersion = status.getAuthenticatorVersion();
		authenticator.setScheme(authenticatorVersion);

		short tcDisplay = status.getTcDisplay();
		authenticator.setEncoding(tcDisplay);

        short authenticationAlgorithm = status.getAuthenticationAlgorithm();
        authenticator.setMajor(authenticationAlgorithm);

        short publicKeyAlgAndEncoding = status.getPublicKeyAlgAndEncoding();
        authenticator.setAlgorithm(publicKeyAlgAndEncoding);

        authenticator.setAaguid(status.getTcDisplayContentType().getBytes());

		attestationTypes = status.getAttestationTypes();
		// Without attestation types no record is built, and registerAuthenticator returns false
		// before touching the database.
		if (attestationTypes == null) {
		    RaonLog.e(TAG, AsmStrings.decodeString(""));
		    return null;
        }
		// 15879 sets the verified flag, which later makes registerAuthenticator store
		// certificates; 15880 sets the enabled flag. One other value rejects the whole record,
		// even after flags were already set.
		for (int i = 0; i < attestationTypes.length; i++) {
			if (attestationTypes[i] == 15879) {
                authenticator.setVerified(true);
			} else if (attestationTypes[i] == 15880) {
                authenticator.setEnabled(true);
			} else {
                RaonLog.e(TAG, ClientReqMsg.decodeString("") + attestationTypes[i]);
                return null;
			}
		}

		return authenticator;
	}
	
	/**
	 * Deletes authenticatortbl rows matched through the hex form of aaid. The count of deleted
	 * rows is ignored, so an aaid that is not stored still gives true; only an exception gives
	 * false. Rows for the aaid in other tables are not touched.
	 */
	public boolean deleteAuthenticator(byte[] aaid) {
        resetDbFile(false);
		try {
			String theAaid = ByteHelper.byteArrayToHexString(aaid);
			String whereClause = ClientReqMsg.decodeString("") + theAaid + AsmStrings.decodeString("");
			database.delete("authenticatortbl", whereClause, null);
            resetDbFile(true);
		} catch (Exception e) {
			e.printStackTrace();
            resetDbFile(true);
			return false;
		}
		resetDbFile(true);
		return true;
	}
		
	/**
	 * Deletes the keyinfotbl row matched by both the hex aaid and the hex keyid. Null arguments
	 * are rejected before the header is touched, and zero deleted rows still counts as success.
	 */
	public boolean deleteKeyInfo(byte[] aaid, byte[] keyID) {
		if (aaid == null) {
			RaonLog.e(TAG, AsmStrings.decodeString(""));
			return false;
		}
		if (keyID == null) {
            RaonLog.e(TAG, ClientReqMsg.decodeString(""));
			return false;
		}
		try {
            resetDbFile(false);
            String theAaid = ByteHelper.byteArrayToHexString(aaid);
			String theKeyId = ByteHelper.byteArrayToHexString(keyID);
            String whereClause = AsmStrings.decodeString("") +
                    theAaid + ClientReqMsg.decodeString("") +
                    "keyid" + AsmStrings.decodeString("") +
                    theKeyId + ClientReqMsg.decodeString("");
            database.delete("keyinfotbl", whereClause, null);
		} catch (Exception e) {
			e.printStackTrace();
            resetDbFile(true);
			return false;
		}
		resetDbFile(true);
		return true;
	}
	
	/**
	 * Ends the active transaction, if any. Android commits it when commitTransaction marked it
	 * successful and rolls it back otherwise. The header bytes are not touched here.
	 */
	public void endTransaction() {
	    RaonLog.i(TAG,AsmStrings.decodeString(""));
		if (database.inTransaction()) {
			database.endTransaction();
		}
		RaonLog.i(TAG, ClientReqMsg.decodeString(""));
	}
	
	/**
	 * Returns only the authenticators allowed by ASMProcessorActivity.ALLOWED_AAID_LIST when that
	 * list is set and non-empty.
	 */
	public AuthenticatorRecord[] getAuthenticators(){
		return queryAuthenticators(false);
	}

	/**
	 * Reads authenticatortbl sorted by aaid. With tmp set, every row is returned. Otherwise a row
	 * is kept only when its aaid, read as a string, equals an allowed-list entry ignoring case. An
	 * empty table or an error gives null, while a filter that matches nothing gives an empty
	 * array.
	 */
	public AuthenticatorRecord[] queryAuthenticators(boolean tmp) {
        resetDbFile(false);
		Cursor cursor = null;
		String sortOrder = "aaid";
		try {
			cursor = database.query("authenticatortbl", null, null, null, null, null, sortOrder);
			final int result = cursor.getCount();
			if (result > 0) {
				AuthenticatorRecord[] list;
                ArrayList<AuthenticatorRecord> filteredList;
				filteredList = new ArrayList<AuthenticatorRecord>();
				cursor.moveToFirst();
				do {
                    AuthenticatorRecord rec = readAuthenticator(cursor);
                    if (tmp == true) {
                        filteredList.add(rec);
                    } else {
                        if (ASMProcessorActivity.ALLOWED_AAID_LIST != null &&
                                ASMProcessorActivity.ALLOWED_AAID_LIST.length > 0) {
                            String recAaid = new String(rec.getSignature());
                            for (int j = 0; j < ASMProcessorActivity.ALLOWED_AAID_LIST.length; j++) {
                                if (ASMProcessorActivity.ALLOWED_AAID_LIST[j].equalsIgnoreCase(recAaid)) {
                                    // A record is added once per matching entry, so a list holding
                                    // the same aaid twice adds it twice.
                                    filteredList.add(rec);
                                }
                            }
                            // Stops reading once as many records were kept as the allowed list has
                            // entries. Example: with an allowed list of two aaids and a table of
                            // five rows, the loop ends as soon as both are found.
                            if (ASMProcessorActivity.ALLOWED_AAID_LIST.length == filteredList.size()) {
                                break;
                            }
                        } else {
                            filteredList.add(rec);
                        }
                    }
				} while (cursor.moveToNext());
                list = filteredList.toArray(new AuthenticatorRecord[filteredList.size()]);
                resetDbFile(true);
                return list;
			} else {
				RaonLog.e(TAG, AsmStrings.decodeString(""));
				resetDbFile(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
            resetDbFile(true);
			return null;
		} finally {
			if (cursor != null) {
                cursor.close();
            }
		}
		return null;

	}

	/**
	 * Does the same read as queryAuthenticators(true), but on the temporary database with its own
	 * header handling, so migrate must have opened it. Each record is stored at its cursor
	 * position, giving an array in aaid order.
	 */
	public AuthenticatorRecord[] queryTmpAuthenticators() {
        resetTmpDbFile(false);
		Cursor cursor = null;
		String sortOrder = "aaid";
		try {
			cursor = tmpDatabase.query("authenticatortbl", null, null, null, null, null, sortOrder);
			final int result = cursor.getCount();
			if (result > 0) {
				AuthenticatorRecord[] list;
				list = new AuthenticatorRecord[result];
				cursor.moveToFirst();
				do {
					list[cursor.getPosition()] = readAuthenticator(cursor);
				} while (cursor.moveToNext());
                resetTmpDbFile(true);
				return list;
			} else {
                RaonLog.e(TAG, AsmStrings.decodeString(""));
                resetTmpDbFile(true);
			}
		} catch (Exception e) {
            e.printStackTrace();
            resetTmpDbFile(true);
			return null;
		} finally {
			if (cursor != null) {
                cursor.close();
            }
		}
		return null;
	}

	/**
	 * Returns the certificates stored for one aaid in seq order, the order insertCerts gave them.
	 * A null aaid, no rows or any error gives null.
	 */
	public byte[][] loadCertificates(byte[] theAaid) {
		Cursor cursor = null;
		if (theAaid == null) {
			RaonLog.e(TAG, AsmStrings.decodeString(""));
			return null;
		}
        resetDbFile(false);
		String sortOrder = "seq";
		try {
			final String theAaidStr = ByteHelper.byteArrayToHexString(theAaid);
			String whereClause = ClientReqMsg.decodeString("") + theAaidStr + AsmStrings.decodeString("");
			cursor = database.query("certtble", null, whereClause, null, null, null, sortOrder);
			final int result = cursor.getCount();
			if (result > 0) {
				byte[][] certificates = new byte[result][];
				cursor.moveToFirst();
				int idx = 0;
				do {
					certificates[idx] = CertColumns.getCert(cursor);
					idx++;
				} while (cursor.moveToNext());
                resetDbFile(true);
				return certificates;
			} else {
				RaonLog.e(TAG, ClientReqMsg.decodeString("") + ByteHelper.byteArrayToHexString(theAaid) + AsmStrings.decodeString(""));
				resetDbFile(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
            resetDbFile(true);
			return null;
		} finally {
			if (cursor != null) {
                cursor.close();
            }
		}
		return null;
	}

	/**
	 * Loads the single configtble row for aaid. Zero or several matching rows are logged and give
	 * null, the same as an error; resetConfig depends on a non-null result.
	 */
	public EncryptedBlob loadConfig(byte[] aaid) {
		Cursor cursor = null;
		
		if (aaid == null) {
			RaonLog.e(TAG, ClientReqMsg.decodeString(""));
			return null;
		}
		
		EncryptedBlob config = null;

        resetDbFile(false);
		try {
			final String theAaid = ByteHelper.byteArrayToHexString(aaid);
			String whereClause = AsmStrings.decodeString("") + theAaid + ClientReqMsg.decodeString("");
			cursor = database.query("configtble", null, whereClause, null, null, null, null);
			final int result = cursor.getCount();
			if (result == 1) {
				config = new EncryptedBlob();
				cursor.moveToFirst();
				config.setData(ConfigColumns.getAaid(cursor));
				config.setFlags(ConfigColumns.getUserVerify(cursor));
				config.setCount(ConfigColumns.getTokenLifetime(cursor));
				config.setIv(ConfigColumns.getPasscode(cursor));
				config.setTimestamp(ConfigColumns.getTokenCreationTime(cursor));
				config.setKey(ConfigColumns.getTokenValue(cursor));
                resetDbFile(true);
				return config;
			} else {
				RaonLog.e(TAG, AsmStrings.decodeString(""));
                resetDbFile(true);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
            resetDbFile(true);
			return null;
		} finally {
			if (cursor != null) {
                cursor.close();
            }
		}
	}

	/**
	 * Looks up the authenticator matched through the hex form of the one-byte index. Exactly one
	 * row must match; none or several give null.
	 */
	public AuthenticatorRecord loadAuthenticatorByIndex(byte index) {
		Cursor cursor = null;

        resetDbFile(false);
		try {
			final byte[] theKey = new byte[] {index};
			final String hexInput = ByteHelper.byteArrayToHexString(theKey);
			String whereClause = AsmStrings.decodeString("") + hexInput + ClientReqMsg.decodeString("");
			cursor = database.query("authenticatortbl", null, whereClause, null, null, null, null);
			final int result = cursor.getCount();
			if (result == 1) {
				cursor.moveToFirst();
				AuthenticatorRecord authenticator = readAuthenticator(cursor);
                resetDbFile(true);
				return authenticator;
			} else {
				RaonLog.e(TAG, AsmStrings.decodeString("") + index + ClientReqMsg.decodeString(""));
                resetDbFile(true);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
            resetDbFile(true);
			return null;
		} finally {
			if (cursor != null) {
                cursor.close();
            }
		}
	}

	/**
	 * Looks up one authenticator by the hex form of its aaid. Unlike the other loaders, a null
	 * aaid or a miss returns null without logging.
	 */
	public AuthenticatorRecord loadAuthenticator(byte[] aaid) {
		Cursor cursor = null;

		if (aaid == null) {
            return null;
        }

        resetDbFile(false);
		try {
			final String theAaid = ByteHelper.byteArrayToHexString(aaid);
			String whereClause = AsmStrings.decodeString("") + theAaid + ClientReqMsg.decodeString("");
			cursor = database.query("authenticatortbl", null, whereClause, null, null, null, null);
			final int result = cursor.getCount();
			if (result == 1) {
				cursor.moveToFirst();
				AuthenticatorRecord authenticator = readAuthenticator(cursor);
                resetDbFile(true);
				return authenticator;
			} else {
                resetDbFile(true);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
            resetDbFile(true);
			return null;
		} finally {
			if (cursor != null) {
                cursor.close();
            }
		}
	}
	
	/**
	 * Builds an AuthenticatorRecord from the current cursor row without moving the cursor, so
	 * callers position it first. The column mapping mirrors insertAuthenticator, so a record read
	 * back carries the getter values that were written.
	 */
	private AuthenticatorRecord readAuthenticator(Cursor cursor) {
	    int result = 0;
		AuthenticatorRecord authenticator = new AuthenticatorRecord();
		byte[] aaid = AuthenticatorColumns.getAaid(cursor);
		byte[] modifyAaid = new byte[9];
		// the stored aaid is cut to its first 9 bytes
		if (aaid.length != 9) {
            // An aaid shorter than 9 bytes makes System.arraycopy throw, and each caller's catch
            // turns that into a null result.
            System.arraycopy(aaid, 0, modifyAaid, 0, 9);
            aaid = modifyAaid;
        }
		authenticator.setSignature(aaid);
		authenticator.setCertificate(AuthenticatorColumns.getAttestPrivKey(cursor));
		authenticator.setPublicKey(AuthenticatorColumns.getWrapKey(cursor));
		authenticator.setCounter(AuthenticatorColumns.getRegCounter(cursor));
		authenticator.setFlags(AuthenticatorColumns.getAuthenticatorIndex(cursor));
		authenticator.setScheme(AuthenticatorColumns.getAuthenticatorVersion(cursor));
        authenticator.setAttestationType(AuthenticatorColumns.getAuthenticatorType(cursor));
        authenticator.setProtection(AuthenticatorColumns.getMaxKeyHandles(cursor));
        authenticator.setTimeout(AuthenticatorColumns.getUserVerification(cursor));
        authenticator.setVersion(AuthenticatorColumns.getKeyProtection(cursor));
        authenticator.setMinor(AuthenticatorColumns.getMatcherProtection(cursor));
        authenticator.setEncoding(AuthenticatorColumns.getTcDisplay(cursor));
        authenticator.setMajor(AuthenticatorColumns.getAuthenticationAlg(cursor));
        authenticator.setAlgorithm(AuthenticatorColumns.getPublicKeyAlg(cursor));
        authenticator.setAaguid(AuthenticatorColumns.getContentType(cursor));

        // Flags are stored as integers; only 1 counts as true, and any other value, such as 0 or
        // 2, counts as false.
        result = AuthenticatorColumns.getAttestFull(cursor);

        if (result == 1) {
            authenticator.setVerified(true);
        } else {
            authenticator.setVerified(false);
        }
        result = AuthenticatorColumns.getAttestSurrogate(cursor);
        if (result == 1) {
            authenticator.setEnabled(true);
        } else {
            authenticator.setEnabled(false);
        }
		return authenticator;
	}

	/**
	 * Loads one key info by aaid and keyid. The returned bundle takes aaid and keyId from the
	 * arguments, not from the row; only the key handle and counter come from the table. Exactly
	 * one row must match.
	 */
	public TokenBundle loadKeyInfo(byte[] aaid, byte[] keyId) {
		Cursor cursor = null;
		if (aaid == null) {
			RaonLog.e(TAG, AsmStrings.decodeString(""));
			return null;
		}
		if (keyId == null) {
			RaonLog.e(TAG, ClientReqMsg.decodeString(""));
			return null;
		}
        resetDbFile(false);
		try {
			final String theAaid = ByteHelper.byteArrayToHexString(aaid);
			final String theKeyId = ByteHelper.byteArrayToHexString(keyId);
			String whereClause = AsmStrings.decodeString("") + theAaid + ClientReqMsg.decodeString("") +
			        "keyid" + AsmStrings.decodeString("") +
			        theKeyId + ClientReqMsg.decodeString("");
			cursor = database.query("keyinfotbl", null, whereClause, null, null, null, null);
			final int result = cursor.getCount();
			if (result == 1) {
				TokenBundle keyInfo = new TokenBundle();
				cursor.moveToFirst();
				keyInfo.setPublicKey(aaid);
				keyInfo.setSignature(keyId);
				keyInfo.setKeyHandle(KeyInfoColumns.getKhAccessToken(cursor));
				keyInfo.setSize(KeyInfoColumns.getSignCounter(cursor));
                resetDbFile(true);
				return keyInfo;
			} else {
				RaonLog.e(TAG, AsmStrings.decodeString("") +
				        ByteHelper.byteArrayToHexString(aaid) + ClientReqMsg.decodeString("") +
				        ByteHelper.byteArrayToHexString(keyId) + AsmStrings.decodeString(""));
                resetDbFile(true);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
            resetDbFile(true);
			return null;
		} finally {
			if (cursor != null) {
                cursor.close();
            }
		}
	}

	/**
	 * Counts all rows of keyinfotbl in the main database. Any exception is reported as 0, which
	 * cannot be told apart from an empty table.
	 */
	public int countKeyInfos() {
		try {
            resetDbFile(false);
			Cursor cursor = database.query("keyinfotbl", null, null, null, null, null, null);
            resetDbFile(true);
			return cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
            resetDbFile(true);
			return 0;
		}
	}
	
	/**
	 * Reads pallettetbl rows for one aaid and one seq value, the descriptor index that
	 * insertDescriptors stored with each entry. Each AuthData gets aaid as key handle, seq as
	 * counter and the three short columns as type, protection and alg. No rows gives null, while a
	 * null aaid or any query error throws AuthException.
	 */
	public AuthData[] loadPalettes(byte[] aaid, int sequence) throws AuthException {
		Cursor cursor = null;
		
		if (aaid == null) {
			RaonLog.e(TAG, ClientReqMsg.decodeString(""));
			throw new AuthException(AsmStrings.decodeString(""));
		}
        resetDbFile(false);
		try {
			final String theAaid = ByteHelper.byteArrayToHexString(aaid);
			String whereClause = ClientReqMsg.decodeString("") + theAaid + AsmStrings.decodeString("") + "seq" + ClientReqMsg.decodeString("") + sequence;
			String sortOrder = "seq";
			cursor = database.query("pallettetbl", null, whereClause, null, null, null, sortOrder);
			final int result = cursor.getCount();
			if (result > 0) {
				AuthData[] pallettes;
				pallettes = new AuthData[result];
				cursor.moveToFirst();
				do {
					AuthData pallette = new AuthData();
					pallette.setKeyHandle(aaid);
					pallette.setCounter(PaletteColumns.getSeq(cursor));
					pallette.setType(PaletteColumns.getShortColumnC(cursor));
					pallette.setProtection(PaletteColumns.getShortColumnB(cursor));
					pallette.setAlg(PaletteColumns.getShortColumnA(cursor));
					pallettes[cursor.getPosition()] = pallette;
				} while (cursor.moveToNext());
                resetDbFile(true);
				return pallettes;
			} else {
                resetDbFile(true);
				return null;
			}
		} catch(Exception e) {
		    e.printStackTrace();
            resetDbFile(true);
		    throw new AuthException(AsmStrings.decodeString(""));
		} finally {
			if (cursor != null) {
                cursor.close();
            }
		}
	}
		
	/**
	 * Reads the PNG descriptor rows of one aaid in seq order into PngHeader objects, with aaid as
	 * the payload. No rows gives null, while a null aaid or an error throws AuthException.
	 */
	public PngHeader[] loadDescriptors(byte[] aaid) throws AuthException {
		Cursor cursor = null;

		if (aaid == null) {
			RaonLog.e(TAG, AsmStrings.decodeString(""));
			throw new AuthException(ClientReqMsg.decodeString(""));
		}

		try {
            resetDbFile(false);
            final String theAaid = ByteHelper.byteArrayToHexString(aaid);
			String whereClause = AsmStrings.decodeString("") + theAaid + ClientReqMsg.decodeString("");

			String sortOrder = "seq";
			cursor = database.query("", null, whereClause, null, null, null, sortOrder);
			final int result = cursor.getCount();
			if (result > 0) {
				PngHeader[] pngheaders;
				pngheaders = new PngHeader[result];
				cursor.moveToFirst();
				do {
					PngHeader pngheader = new PngHeader();
					pngheader.setPayload(aaid);
					pngheader.setSequence(CursorColumns.readSequence(cursor));
					pngheader.setWidth(CursorColumns.readWidth(cursor));
					pngheader.setHeight(CursorColumns.readHeight(cursor));
					pngheader.setBitDepth(CursorColumns.readBitDepth(cursor));
					pngheader.setColorType(CursorColumns.readColorType(cursor));
					pngheader.setCompression(CursorColumns.readCompression(cursor));
					pngheader.setFilter(CursorColumns.readFilter(cursor));
					pngheader.setInterlace(CursorColumns.readInterlace(cursor));
					pngheaders[cursor.getPosition()] = pngheader;
				} while (cursor.moveToNext());
                resetDbFile(true);
				return pngheaders;
			} else {
                resetDbFile(true);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
            resetDbFile(true);
            throw new AuthException(AsmStrings.decodeString(""));
		} finally {
			if (cursor != null) {
                cursor.close();
            }
		}
	}

	/**
	 * Inserts each certificate as its own certtble row with seq set to its array index, so
	 * loadCertificates returns them in the same order. The first failure stops the loop. Rows
	 * already inserted are not removed here; only a surrounding transaction ended without
	 * commitTransaction undoes them.
	 */
	private boolean insertCerts(SQLiteDatabase db, byte[] aaid, byte[][] certs) {
        resetDbFile(false);
		for (int i = 0; i < certs.length; i++) {
			ContentValues values = new ContentValues();
			values.put("aaid", aaid);
			values.put("seq", Integer.valueOf(i));
			values.put("cert", certs[i]);
			try {
				if (db.insertOrThrow("certtble", null, values) == -1L) {
                    resetDbFile(true);
					return false;
				}
			} catch (SQLException e) {
                e.printStackTrace();
                resetDbFile(true);
				return false;
			} catch (Exception e) {
                e.printStackTrace();
                resetDbFile(true);
                return false;
            }
		}
        resetDbFile(true);
		return true;
	}

	/**
	 * Writes one authenticatortbl row from an AuthenticatorRecord. Single-byte fields go in as
	 * one-byte blobs and the two flags as 1 or 0, the forms readAuthenticator expects.
	 */
	private boolean insertAuthenticator(SQLiteDatabase db, AuthenticatorRecord authenticator) {
		ContentValues values = new ContentValues();
        Integer falseInt = 0;
        resetDbFile(false);
		values.put("aaid", authenticator.getSignature());
	    Integer trueInt = 1;
		values.put("authenticatorindex", new byte[]{authenticator.getFlags()});
		values.put("attestprivkey", authenticator.getCertificate());
		values.put("wrapkey", authenticator.getPublicKey());
		values.put("regcounter", Integer.valueOf(authenticator.getCounter()));
		values.put("authenticatorversion", Short.valueOf(authenticator.getScheme()));
		values.put("authenticatortype", Short.valueOf(authenticator.getAttestationType()));
		values.put("maxkeyhandles", new byte[]{authenticator.getProtection()});
		values.put("userverification", Integer.valueOf(authenticator.getTimeout()));
		values.put("keyprotection", Short.valueOf(authenticator.getVersion()));
		values.put("matcherprotection", Short.valueOf(authenticator.getMinor()));
        values.put("tcdisplay", Short.valueOf(authenticator.getEncoding()));
        values.put("authenticationalg", Short.valueOf(authenticator.getMajor()));
        values.put("publickeyalg", Short.valueOf(authenticator.getAlgorithm()));
        values.put("contenttype", authenticator.getAaguid());
        if (authenticator.isVerified() == true) {
            values.put("attestfull", trueInt);
        } else {
            values.put("attestfull", falseInt);
        }
        if (authenticator.isEnabled() == true) {
            values.put("attestsurrogate", trueInt);
        } else {
            values.put("attestsurrogate", falseInt);
        }
		try {
			if (db.insertOrThrow("authenticatortbl", null, values) == -1L) {
                resetDbFile(true);
				return false;
			}
		} catch (SQLException e) {
		    e.printStackTrace();
            resetDbFile(true);
			return false;
		} catch (Exception e) {
            e.printStackTrace();
            resetDbFile(true);
            return false;
		}
		return true;
	}

	/**
	 * Stores a new authenticator in up to three steps: its row, then its certificates when
	 * attestation marked it verified, then its PNG descriptors and palettes when the metadata has
	 * any. A verified record with null certificates fails. A later failure returns false but
	 * leaves earlier rows in place, so an all-or-nothing result needs the call wrapped in
	 * beginTransaction, commitTransaction and endTransaction.
	 */
	public boolean registerAuthenticator(MetadataStatement status, byte[] attestKeyPrivate, byte[][] certificates, byte[] wrapKey, short authenticatorType, byte authenticatorIndex, short inputTimeout) {
		AuthenticatorRecord authenticator = buildAuthenticator(status, attestKeyPrivate, wrapKey, authenticatorType, authenticatorIndex, inputTimeout);
		if (authenticator == null) {
		    return false;
        }
        resetDbFile(false);
		if (!insertAuthenticator(database, authenticator)) {
            resetDbFile(true);
			return false;
		}
		byte[] modifyAaid = authenticator.getSignature();
		if (authenticator.isVerified() == true) {
			if (certificates == null) {
				return false;
			}
			if (!insertCerts(database, modifyAaid, certificates)) {
				return false;
			}
		}
		if (status.getTcDisplayPNGCharacteristics() != null) {
			if (!insertDescriptors(database, modifyAaid, status.getTcDisplayPNGCharacteristics())){
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Inserts one key info row with the column mapping loadKeyInfos reads. An insert error is
	 * caught and reported as false.
	 */
	public boolean insertKeyInfo(TokenBundle keyInfo){
		ContentValues values = new ContentValues();
        resetDbFile(false);
		values.put("aaid", keyInfo.getPublicKey());
		values.put("keyid", keyInfo.getSignature());
		values.put("khaccesstoken", keyInfo.getKeyHandle());
		values.put("signcounter", Integer.valueOf(keyInfo.getSize()));
	
		try {
			if (database.insertOrThrow("keyinfotbl", null, values) == -1L) {
                resetDbFile(true);
				return false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
            resetDbFile(true);
			return false;
		} catch (Exception e) {
            e.printStackTrace();
            RaonLog.i(TAG, e.getMessage());
            resetDbFile(true);
            return false;
		}
		return true;
	}
	
	/**
	 * For descriptor i, inserts one row with seq i, then each of its palette entries as a
	 * pallettetbl row also tagged with seq i. Example: two descriptors, the first with three
	 * palette entries, give descriptor rows with seq 0 and 1 and three palette rows with seq 0,
	 * which loadPalettes(aaid, 0) returns. Any failure stops at once.
	 */
	private boolean insertDescriptors(SQLiteDatabase local, byte[] aaid, DisplayPNGCharacteristicsDescriptor[] pngDescriptors) {
        resetDbFile(false);
		for (int i = 0; i < pngDescriptors.length; i++) {
			ContentValues values = new ContentValues();
			values.put("aaid", aaid);
			values.put("seq", Integer.valueOf(i));
			values.put("width", Integer.valueOf(pngDescriptors[i].getWidth()));
			values.put("height", Integer.valueOf(pngDescriptors[i].getHeight()));
			values.put("bitdepth", new byte[]{pngDescriptors[i].getBitDepth()});
			values.put("colortype", new byte[]{pngDescriptors[i].getColorType()});
			values.put("compression", new byte[]{pngDescriptors[i].getCompression()});
			values.put("filter", new byte[]{pngDescriptors[i].getFilter()});
			values.put("interlace", new byte[]{pngDescriptors[i].getInterlace()});
			
			try {
				if (local.insertOrThrow("", null, values) == -1L) {
                    resetDbFile(true);
					return false;
				}
			} catch (SQLException e) {
                e.printStackTrace();
                resetDbFile(true);
				return false;
			} catch (Exception e) {
                e.printStackTrace();
                resetDbFile(true);
                return false;
            }

			rgbPalletteEntry[] rgbPallettes = pngDescriptors[i].getPallettes();
			if (rgbPallettes != null) {
            for (int j = 0; j < rgbPallettes.length; j++) {
					ContentValues uv = new ContentValues();
					uv.put("aaid", aaid);
					uv.put("seq", Integer.valueOf(i));
					uv.put("", Short.valueOf(rgbPallettes[j].getR()));
					uv.put("", Short.valueOf(rgbPallettes[j].getG()));
					uv.put("", Short.valueOf(rgbPallettes[j].getB()));
					try {
						if (local.insertOrThrow("pallettetbl", null, uv) == -1L) {
                            resetDbFile(true);
							return false;
						}
					} catch (SQLException e) {
                        e.printStackTrace();
                        resetDbFile(true);
						return false;
					} catch (Exception e) {
                        e.printStackTrace();
                        resetDbFile(true);
                        return false;
                    }
            }
			}
		}
        resetDbFile(true);
		return true;
	}

	/**
	 * Inserts a default configtble row for each allowed authenticator, with userverify from
	 * getOneValue and tokenlifetime from getZeroValue. One ContentValues is reused, so each pass
	 * overwrites the aaid and defaults before inserting. The first failed insert stops the loop
	 * with false.
	 */
	public boolean initConfigs() {
		ContentValues values = new ContentValues();
		AuthenticatorRecord[] authenticators= getAuthenticators();
        resetDbFile(false);
		for (int i = 0; i < authenticators.length; i++) {
			values.put("aaid", authenticators[i].getSignature());
			values.put("userverify", Integer.valueOf(ConfigColumns.getOneValue()));
			values.put("tokenlifetime", Integer.valueOf(ConfigColumns.getZeroValue()));

			try {
				if (database.insertOrThrow("configtble", null, values) == -1L) {
                    resetDbFile(true);
					return false;
				}
			} catch (Exception e) {
			    e.printStackTrace();
                resetDbFile(true);
				return false;
			}
		}
        resetDbFile(true);
		return true;
	}
	
	/**
	 * Executes the statements returned by the column helpers, one per table, from authenticators
	 * first to configs last.
	 */
	public void createTables(SQLiteDatabase db) {
	    RaonLog.i(TAG, ClientReqMsg.decodeString(""));
        resetDbFile(false);
		db.execSQL(AuthenticatorColumns.getTableName());
		db.execSQL(CertColumns.getTableName());
		db.execSQL(CursorColumns.getDatabaseName());
		db.execSQL(PaletteColumns.getTableName());
		db.execSQL(KeyInfoColumns.getTableName());
		db.execSQL(ConfigColumns.getTableName());
        resetDbFile(true);
	}
	
	/**
	 * Runs six fixed statements on the given handle and then createTables. The version arguments
	 * do not change which statements run.
	 */
	public void upgradeTables(SQLiteDatabase sqlDb, int oldVersion, int newVersion) {
        resetDbFile(false);
		sqlDb.execSQL(ClientReqMsg.decodeString(""));
		sqlDb.execSQL(AsmStrings.decodeString(""));
		sqlDb.execSQL(ClientReqMsg.decodeString(""));
		sqlDb.execSQL(AsmStrings.decodeString(""));
		sqlDb.execSQL(ClientReqMsg.decodeString(""));
		sqlDb.execSQL(AsmStrings.decodeString(""));
        createTables(sqlDb);
        resetDbFile(true);
	}

	/**
	 * Only marks the active transaction successful; the data is written when endTransaction runs.
	 * Without an active transaction it does nothing beyond logging.
	 */
	public void commitTransaction() {
        resetDbFile(false);
		RaonLog.e(TAG, ClientReqMsg.decodeString("") + database.inTransaction());
		if (database.inTransaction()) {
            database.setTransactionSuccessful();
		}
        resetDbFile(true);
    }
	
	/**
	 * Overwrites every stored field of the configtble row whose aaid matches the config's data
	 * bytes. Exactly one row must change; zero or several give false.
	 */
	public boolean updateConfig(EncryptedBlob config) {
        resetDbFile(false);
		String theAaid = ByteHelper.byteArrayToHexString(config.getData());
		String whereClause = ClientReqMsg.decodeString("") + theAaid + AsmStrings.decodeString("");
            try {
                ContentValues values = new ContentValues();
                values.put("userverify", Integer.valueOf(config.getFlags()));
                values.put("tokenlifetime", Integer.valueOf(config.getCount()));
                values.put("passcode", config.getIv());
                values.put("tokencreationtime", Long.valueOf(config.getTimestamp()));
                values.put("tokenvalue", config.getKey());
                int updated = database.update("configtble", values, whereClause, null);
                if (updated != 1) {
                    resetDbFile(true);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                resetDbFile(true);
                return false;
            }
        resetDbFile(true);
		return true;
	}
	
	/**
	 * Resets one config to defaults: flags from getOneValue, count from getZeroValue, no iv or
	 * key, and timestamp 0, then writes it with updateConfig. When loadConfig finds no single row
	 * it returns null, the first setter throws, and the catch returns false.
	 */
	public boolean resetConfig(byte[] aaid) {
		try {
			EncryptedBlob config = loadConfig(aaid);
            config.setFlags(ConfigColumns.getOneValue());
            config.setCount(ConfigColumns.getZeroValue());
            config.setIv(null);
            config.setTimestamp(0L);
            config.setKey(null);
			if (!updateConfig(config)){
				return false;
			}
		} catch (Exception e) {
            e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Replaces the one-byte authenticatorindex blob of a single authenticator. It returns false
	 * unless exactly one row changes.
	 */
	public boolean updateAuthenticatorIndex(byte[] aaid, byte index) {
        resetDbFile(false);
        String theAaid = ByteHelper.byteArrayToHexString(aaid);
		String whereClause = AsmStrings.decodeString("") + theAaid + ClientReqMsg.decodeString("");
		try {
			ContentValues values = new ContentValues();
			values.put("authenticatorindex", new byte[] {index});
			int updated = database.update("authenticatortbl", values, whereClause, null);
		    if (updated != 1) {
                resetDbFile(true);
                return false;
            }
		} catch (Exception e) {
			e.printStackTrace();
            resetDbFile(true);
			return false;
		}
        resetDbFile(true);
		return true;
	}
	
	/**
	 * Rewrites all four columns of the key info matched by aaid and keyid. aaid and keyid are
	 * written with the same values used to find the row, so the row keeps its identity. It returns
	 * false unless exactly one row changes.
	 */
	public boolean updateKeyInfo(TokenBundle keyInfo) {
	    String theAaid = ByteHelper.byteArrayToHexString(keyInfo.getPublicKey());
		String theKeyId = ByteHelper.byteArrayToHexString(keyInfo.getSignature());
		String whereClause = ClientReqMsg.decodeString("") + theAaid +
		        AsmStrings.decodeString("") + "keyid" + ClientReqMsg.decodeString("") +
		        theKeyId + AsmStrings.decodeString("");
        resetDbFile(false);
		try {
			ContentValues values = new ContentValues();
			values.put("aaid", keyInfo.getPublicKey());
			values.put("keyid", keyInfo.getSignature());
			values.put("khaccesstoken", keyInfo.getKeyHandle());
			values.put("signcounter", Integer.valueOf(keyInfo.getSize()));
			int updated = database.update("keyinfotbl", values, whereClause, null);
		    if (updated != 1) {
                resetDbFile(true);
                return false;
            }
		} catch (Exception e) {
			e.printStackTrace();
            resetDbFile(true);
			return false;
		}
        resetDbFile(true);
		return true;
	}
	
	/**
	 * Stores a new regcounter for one aaid. It returns false unless exactly one row changes.
	 */
	public boolean updateRegCounter(byte[] theAaid, int counter){
	    String theAaidStr = ByteHelper.byteArrayToHexString(theAaid);
		String whereClause = ClientReqMsg.decodeString("") + theAaidStr + AsmStrings.decodeString("");
        resetDbFile(false);
		try {
		    ContentValues values = new ContentValues();
			values.put("regcounter", Integer.valueOf(counter));
			int updated = database.update("authenticatortbl", values, whereClause, null);
		    if (updated != 1) {
                resetDbFile(true);
                return false;
            }
		} catch (Exception e) {
            e.printStackTrace();
            resetDbFile(true);
			return false;
		}
        resetDbFile(true);
		return true;
	}

	/**
	 * Removes every key info of one aaid in a single delete. As with the other deletes, a zero
	 * count still returns true.
	 */
	public boolean deleteKeyInfosByAaid(byte[] aaid) {
        resetDbFile(false);
		try {
		    String theAaid = ByteHelper.byteArrayToHexString(aaid);
			String whereClause = ClientReqMsg.decodeString("") + theAaid + AsmStrings.decodeString("");
			database.delete("keyinfotbl", whereClause, null);
            resetDbFile(true);
		} catch (Exception e) {
            e.printStackTrace();
            resetDbFile(true);
            return false;
		}
		resetDbFile(true);
		return true;
	}

    /**
     * Drops the context. Until getInstance sets one again, any call that builds a path, opens an
     * asset or reads preferences fails.
     */
    public void releaseContext() {
        context = null;
    }

	/**
	 * Compares the hash saved in default shared preferences with the current asset hash. On a
	 * mismatch it saves the new hash at once and returns false. A null current hash never equals
	 * the saved string, so it counts as changed.
	 */
	private boolean isAssetUnchanged() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String savedHash = preferences.getString("", "");
        String currentHash = computeAssetHash();
        RaonLog.i(TAG, AsmStrings.decodeString("") + savedHash);
        RaonLog.i(TAG, ClientReqMsg.decodeString("") + currentHash);
        if (savedHash.equals(currentHash) != true) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("", currentHash);
            edit.commit();
            return false;
        }
        return true;
    }

	/**
	 * Stores the current asset hash, so the next start sees the asset as unchanged and skips
	 * migration. commit writes synchronously before returning.
	 */
	private void saveAssetHash() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String currentHash = computeAssetHash();
        RaonLog.i(TAG, AsmStrings.decodeString("") + currentHash);

        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("", currentHash);
        edit.commit();
	}

    /**
     * Streams an asset through a MessageDigest in 4096-byte reads and returns the digest as
     * lowercase hex. Any exception, such as a missing asset or an unknown algorithm, gives null.
     */
    public String computeAssetHash() {
        InputStream fin;
        MessageDigest digest;
        byte[] buffer;
        int len;
        String filename = "";
        String hashcode = "";
        byte[] data = null;

        try {
            fin = context.getAssets().open(filename);

            buffer = new byte[4096];
            digest = MessageDigest.getInstance(AsmStrings.decodeString(""));

            // read returns 0 only for an empty buffer, so the loop runs until -1 marks the end of
            // the asset.
            do {
                len = fin.read(buffer);
                if (len > 0) {
                    digest.update(buffer, 0, len);
                }
            } while (len != -1);

            fin.close();
            data = digest.digest();
        } catch (Exception e) {
        }

        if (data == null) {
            return null;
        }

        for (int i = 0; i < data.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, so every
            // byte gives exactly two digits. Example: 0x0A gives 266, "10a", then "0a"; -1 masks
            // to 255, gives 511, "1ff", then "ff".
            hashcode += Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1);
        }

        return hashcode;
    }

    public String getName() {
        return name;
    }
}
