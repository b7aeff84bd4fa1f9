/*
 * Holds the data key and IV used to encrypt stored values, loading them from a separate SQLite key
 * database on construction and creating them the first time. The stored key is itself encrypted
 * under the active EncryptionManager's key, with the IV kept beside it in clear. encrypt,
 * encryptChars, decrypt and decryptToString all use that one key and IV, and hmacHex2 hashes names
 * with the same key. rotateKeys rewraps the stored key when the manager key changes, leaving the
 * data key itself the same.
 */
package t3.store.client;

import java.util.List;
import java.util.Optional;

import org.apache.commons.codec.digest.HmacUtils;
import org.pmw.tinylog.Logger;

import app.db.sqlite.PooledSqliteDataSource;
import app.db.sqlite.SqliteConnectionManager;
import app.sync.changelog.BlobPair;
import app.storage.sqlite.KeyValueStore;
import app.db.transaction.TransactionManager;
import t3.utils.crypto.DecryptionParams;
import t3.utils.crypto.EncryptionManager;
import t3.utils.crypto.EncryptionParams;

/**
 * Encrypts and decrypts stored values with a key that is kept, itself
 * encrypted, in a separate key database.
 */
public class SecureCodec {
	
	/**
	 * Name passed to SqliteConnectionManager for the key database; loadKeys and rotateKeys both
	 * open it.
	 */
	private static final String keyAlias = "c";
	
	public static final String DB_FILE_NAME = "c.db";
	
	/**
	 * key and iv are fixed for the life of the instance, so every value this codec encrypts uses
	 * the same IV.
	 */
	private final byte[] key;
	private final byte[] iv;
	
	public SecureCodec() throws CipherException {
		byte[][] keys = loadKeys();
		key = keys[0];
		iv = keys[1];
	}
	
	public byte[] encrypt(byte[] data) {
		
		EncryptionParams params
		= new EncryptionParams().withData(data).withIv(iv).withKey(key);
		
		return EncryptionManager.getActive().encryptRequest(params);
	}
	
	public byte[] encryptChars(char[] text) {
		return EncryptionManager.getActive().encryptWithIv(text, iv, key);
	}
	
	public byte[] decrypt(byte[] data) throws CipherException {
		
		try {
			
			DecryptionParams params
			= new DecryptionParams().withData(data).withIv(iv).withKey(key);
			
			return EncryptionManager.getActive().decrypt(params);
			
		} catch (Exception e) {
			throw new CipherException(e);
		}
	}

	public String decryptToString(byte[] data) throws CipherException {
		
		try {
			DecryptionParams params
			= new DecryptionParams().withData(data).withIv(iv).withKey(key);
			
			byte[] raw = EncryptionManager.getActive().decrypt(params);
			
			char[] chars = EncryptionManager.getActive().decodeUtf8(raw);
			
			String value = new String(chars);
			
			return value;
			
		} catch (Exception e) {
			throw new CipherException(e);
		}
		
	}
	
	/**
	 * HMAC-MD5 over the text keyed with the data key, returned as hex; the same text and key
	 * always give the same string, which lets it serve as a lookup name, while a different data
	 * key gives different hashes.
	 */
	public String hmacHex2(String text) {
		HmacUtils utils = new HmacUtils("HmacMD5", key);
		return utils.hmacHex(text);
	}
	
	/**
	 * Returns {key, iv}. The first stored row holds the wrapped key in its document id field and
	 * the IV in its data field; the same IV both unwraps the key and becomes the codec's IV.
	 */
	private byte[][] loadKeys() throws CipherException {
		
		try {

			PooledSqliteDataSource conn = SqliteConnectionManager.getOrOpen(keyAlias);
			TransactionManager session = new TransactionManager(conn);

			KeyValueStore table = new KeyValueStore(session);
			
			session.runInTransaction(() -> {
				table.createTable();
			});
			
			Optional<BlobPair> lookup = (Optional<BlobPair>) session.executeInTransaction(() -> {
				return table.findFirst();
			});
			
			if (lookup.isPresent()) {
				
				BlobPair value = lookup.get();
				
				byte[] encryptionKey = value.getDocumentId();
				byte[] ivKey = value.getData();
				
				DecryptionParams decryptionParams
				= new DecryptionParams().withData(encryptionKey).withIv(ivKey)
						.withKey(EncryptionManager.getActive().getKey());
				
				byte[] clear
				= EncryptionManager.getActive().decrypt(decryptionParams);
				
				// Return the decrypted key and its IV
				return new byte[][] {
						clear, ivKey
				};
				
			} else {
				
				// First run: a random key and salt are made, the key is wrapped under the manager
				// key and saved, and the clear key is returned for immediate use.
				EncryptionManager encMgr = EncryptionManager.getActive();
				byte[] newKey = encMgr.newRandomKey();
				byte[] ivKey = encMgr.newRandomSalt();
				
				EncryptionParams params = new EncryptionParams()
						.withData(newKey).withIv(ivKey)
						.withKey(encMgr.getKey());
				
				// The new key is encrypted using the encryption key.
				byte[] encrypted = encMgr.encryptRequest(params);
				
				session.runInTransaction(() -> {
					table.insert(new BlobPair(encrypted, ivKey));
				});
				
				return new byte[][] {
						newKey, ivKey
				};
			}
			
		} catch (Exception e) {
			
			Logger.error(e);
			
			throw new CipherException(e);
		}
		
	}

	/**
	 * Static, since it works on the stored row rather than on a codec instance. It fails if the
	 * key table exists but is empty, and keeps the salt so the IV used for existing data is
	 * unchanged.
	 */
	public static void rotateKeys(EncryptionManager oldEncMgr, EncryptionManager newEncMgr) throws CipherException {
		
		try {
			PooledSqliteDataSource conn = SqliteConnectionManager.getOrOpen(keyAlias);
			TransactionManager session = new TransactionManager(conn);
			
			// Read the key store prior to rotation
			KeyValueStore table = new KeyValueStore(session);
			List<String> tables = (List<String>) session.executeInTransaction(() -> {
				return table.listTableNames();
			});
			
			if (!tables.contains("ektn")) {
				// No key table yet, so there is nothing to rotate
				return;
			}
			
			Optional<BlobPair> pair = (Optional<BlobPair>) session.executeInTransaction(() -> {
				return table.findFirst();
			});
			
			if (pair.isPresent()) {
				BlobPair keyPair = pair.get();
				
				byte[] key = keyPair.getDocumentId();
				byte[] salt = keyPair.getData();
				
				DecryptionParams decryptionParams = new DecryptionParams()
						.withData(key).withIv(salt).withKey(oldEncMgr.getKey());
				
				// Decrypt the key using the old encryption manager
				byte[] encryptionKey = oldEncMgr.decrypt(decryptionParams);
				
				EncryptionParams encryptionParams = new EncryptionParams()
						.withData(encryptionKey).withIv(salt)
						.withKey(newEncMgr.getKey());
				
				// Re-encrypt the key using the new encryption manager
				key = newEncMgr.encryptRequest(encryptionParams);
				
				// Re-populate the key store using the new key
				byte[] rotatedKey = key;
				// rotatedKey and salt must be effectively final to be used in the lambda below
				session.runInTransaction(() -> {
					// Clearing before inserting in one transaction leaves the table with a single
					// row, which findFirst then reads.
					table.clear();
					table.insert(new BlobPair(rotatedKey, salt));
				});
				
			} else {
				throw new RuntimeException("No encryption key was found");
			}
			
		} catch (Exception e) {
			Logger.error(e);
			throw new CipherException(e);
		}
		
	}
}
