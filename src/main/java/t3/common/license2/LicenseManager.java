/*
 * Keeps a DaysLeftLicense and a separate BooleanFlag record in every store that StoreFactory
 * creates for the edition, each AES-encrypted and Base64-encoded. The license is written under a
 * name derived from build year, revision and software id, and the record under a fixed name. A
 * read takes the license from the first store that has it, but gathers the record from all stores
 * and combines the copies. Saving an expired license also sets the record. Encryption and
 * decryption failures are logged and yield null, which callers treat as nothing stored.
 */
package t3.common.license2;

import com.google.common.io.BaseEncoding;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.LicenseInfo;
import t3.common.license.NoLicense;
import t3.common.cache.store.ReadWriteStore;
import t3.common.cache.store.StoreFactory;
import app.utils.Edition;
import app.utils.settings.AppProperties;
import t3.utils.time.Clock2;

/**
 * Keeps the license encrypted in the available stores.
 */
public class LicenseManager {

	private final LicenseInfo licenseInfo;
	private final Edition edition;
	/**
	 * Cached after the first load or create; null means nothing was loaded or the stored data did
	 * not yield a license.
	 */
	private DaysLeftLicense license;
	/**
	 * Both keys start equal, and the constructor changes the same byte of each by the same amount,
	 * so decrypt can read what encrypt writes.
	 */
	private byte[] encryptKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	private byte[] decryptKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	public LicenseManager(LicenseInfo info, Edition edition) {
		this.licenseInfo = info;
		this.edition = edition;
		// The cast keeps only the low 8 bits of the software id.
		byte releaseYear = (byte) edition.getSoftwareId();
		// keyNumber is 10 * 2018 + 2 = 20182, and 20182 % 16 = 6, so byte 6 of each key gets the
		// software id added.
		int keyNumber = 10 * getBuildYear() + getBuildRevision();
		decryptKey[keyNumber % decryptKey.length] = (byte) ((decryptKey[keyNumber % decryptKey.length] + releaseYear) % 256);
		encryptKey[keyNumber % encryptKey.length] = (byte) ((encryptKey[keyNumber % encryptKey.length] + releaseYear) % 256);
	}

	/**
	 * Get a key consisting of valid filename characters based on the version and release.
	 *
	 * @return The key.
	 */
	@SuppressFBWarnings(value = "WEAK_MESSAGE_DIGEST_MD5", justification = "MD5 is only used for generating a unique key name")
	public String getStorageKey() {
		// The text includes build year, revision and software id, so changing any of them gives a
		// different storage name, and earlier data is no longer found.
		String key = String.format("%s/%d/%d/%d", "t3/dataman/mongodb/app/AppRunner", this.getBuildYear(), this.getBuildRevision(), edition.getSoftwareId());
		if (key == null) {
			key = "0";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] result = md.digest(key.getBytes());
			// Base64 of the 16-byte digest is 24 characters long; lower-casing it and replacing
			// '/', '+' and '=' with '-' keeps it usable as a filename.
			key = BaseEncoding.base64().encode(result).toLowerCase();
			key = key.replaceAll("[^a-zA-Z0-9.-]", "-");
		} catch (NoSuchAlgorithmException e) {
			// Without MD5, the unhashed formatted text is returned, '/' characters included.
			Logger.error(e, "MD MD5 not found");
		}
		return key;
	}

	/**
	 * These constants feed the key byte, the IV and the storage name; changing either one makes
	 * existing stored licenses unreadable.
	 */
	private int getBuildYear() {
		return 2018;
	}

	private int getBuildRevision() {
		return 2;
	}

	/**
	 * Read the license.
	 *
	 * @return The stored license, or {@link License#NONE} if there is none.
	 */
	public License getLicense() {
		boolean wasTampered = false;
		// The stores are read only while nothing is cached; after that, the cached object is
		// reused.
		if (null == license) {
			wasTampered = loadLicense();
		}
		if (null != license) {
			// Each call lets the license expire if due and then rewrites it to every store.
			license.expireIfNeeded();
			saveLicense(license);
			return license;
		} else {
			NoLicense licenseOut = License.NONE;
			// loadLicense reported stored data, but no license came of it, so the empty result is
			// flagged as tampered.
			if (wasTampered) {
				licenseOut.setTampered(true);
			}
			return licenseOut;
		}
	}

	public boolean isLicenseValid() {
		BooleanFlag record = loadRecords();
		boolean valid = false;
		if (record != null) {
			saveRecord(record);
			// The combined record was written back just above, which copies it to every store,
			// including stores that had none.
			valid = record.getValue();
		}
		return valid;
	}

	private BooleanFlag loadRecords() {
		// Nulls from stores without the key, values that fail to decrypt and values that fail to
		// parse are dropped; equal plaintexts from several stores count once.
		return BooleanFlag.anyOf(readAllStores(recordKey())
				.stream()
				.filter(Objects::nonNull)
				.map(this::decrypt)
				.filter(Objects::nonNull)
				.distinct()
				.map(BooleanFlag::parse)
				.filter(Objects::nonNull)
				.collect(Collectors.toList()));
	}

	private void saveFlag(boolean flag) {
		// Starts from the combined stored record, or from a new one when none is readable.
		BooleanFlag record = loadRecords();
		if (record == null) {
			record = new BooleanFlag();
		}
		record.setValue(flag);
		saveRecord(record);
	}

	private void saveRecord(BooleanFlag record) {
		String saveString = encrypt(record.asString());
		if (saveString != null) {
			writeStores(saveString, recordKey());
		}
	}

	private String recordKey() {
		// A constant, unlike getStorageKey, so this name does not depend on build year, revision
		// or software id.
		return "Lwm3TdTxgYJkXBgVk4s3";
	}

	/**
	 * Reset license to our default no-license mode.
	 */
	public void resetLicense() {
		createLicense(false);
	}

	/**
	 * Create a new license.
	 * <p>
	 * The license is checked at the network or local time.
	 */
	public void createLicense(boolean renewable) {
		// Replaces any cached license with a new, unexpired one that starts now.
		license = new DaysLeftLicense();
		license.setExpired(false);
		license.setStartDate(Clock2.networkOrLocalNow());
		license.setParentLicense(licenseInfo.getVersionId());

		if (renewable) {
			// A renewable license is saved read-only, and the tampered property is set; a
			// non-renewable one clears that property if it is set.
			license.setReadOnly(renewable);
			AppProperties.getInstance().setLicenseTampered(true);
		} else if (AppProperties.getInstance().isLicenseTampered()) {
			AppProperties.getInstance().setLicenseTampered(false);
		}
		// The properties are saved before the license is written, so they persist even if
		// encryption then fails.
		AppProperties.getInstance().saveProperties();
		saveLicense(license);
	}

	/**
	 * Create a new trial license.
	 */
	public void createTrialLicense() {
		license = new DaysLeftLicense();
		license.setExpired(false);
		// Unlike createLicense, this leaves the application properties untouched.
		license.setEvaluation(true);
		license.setStartDate(Clock2.networkOrLocalNow());
		license.setParentLicense(licenseInfo.getVersionId());
		saveLicense(license);
	}

	public void markStale() {
		// Loads from the stores if nothing is cached; when nothing is stored either, the call
		// changes nothing.
		if (null == license) {
			loadLicense();
		}
		if (null != license) {
			license.setExpired(true);
			saveLicense(license);
		}
	}

	/**
	 * Save the license
	 *
	 * @param license The license to save.
	 */
	private void saveLicense(DaysLeftLicense license) {
		String saveString = encrypt(license.toString());
		// The failure was already logged inside encrypt; nothing is written, and the stores keep
		// their old content.
		if (null == saveString) {
			// fail-out
			return;
		}
		writeStores(saveString, getStorageKey());
		if (license.isExpired()) {
			// Expiry is also recorded in the separate flag record, so it is kept even if the
			// license entry is later replaced.
			saveFlag(true);
		}
	}

	private boolean writeStores(String saveString, String key) {
		// Returns true if at least one store accepted the write; a failing store is logged, and
		// the other stores are still tried.
		boolean successStore = false;
		List<ReadWriteStore> stores = StoreFactory.createStores(edition);
		for (ReadWriteStore store : stores) {
			try {
				store.write(key, saveString);
				successStore = true;
			} catch (IOException e) {
				Logger.warn(e, "Warning: store.write failed on {0}", store.toString());
			}
		}
		return successStore;
	}

	/**
	 * Load the license from storage.
	 *
	 * @return {@code true} if anything was read from the stores.
	 */
	private boolean loadLicense() {
		String loadString = readFromStores(this.getStorageKey());
		if (loadString == null)
			return false;

		// The method returns true whenever a store had data, even if decryption fails; getLicense
		// relies on this to flag data it could not read.
		String loadedLicense = decrypt(loadString);
		if (loadedLicense != null) {
			license = DaysLeftLicense.parse3(loadedLicense);
		} else {
			license = null;
		}
		return true;
	}

	private String readFromStores(String key) {
		List<ReadWriteStore> stores = StoreFactory.createStores(edition);
		String result = null;
		for (ReadWriteStore store : stores) {
			// Stores are tried in the order StoreFactory returns them, and later stores are not
			// read once one has the key.
			result = store.read(key);
			if (null != result) {
				break;
			}
		}
		return result;
	}

	List<String> readAllStores(String key) {
		// Returns one entry per store, with null where a store lacks the key, for loadRecords to
		// filter.
		return ((List<ReadWriteStore>) StoreFactory.createStores(edition))
				.stream()
				.map(store -> store.read(key))
				.collect(Collectors.toList());
	}

	/**
	 * Encrypt a string using our keys.
	 *
	 * @param source The source string.
	 * @return The Base64 encrypted string, or {@code null} if there was an encryption error.
	 */
	@SuppressFBWarnings(value = {"CIPHER_INTEGRITY", "HARD_CODE_KEY", "PADDING_ORACLE"}, justification = "Encryption is only used to store license keys, not user data")
	private String encrypt(String source) {
		byte[] iv = new byte[]{35, -112, 100, 18, 0, -22, -29, 66, -34, -38, 0, -6, 9, -14, 0, 18,};
		String result = null;

		try {
			// Each IV byte has 20182 added, which is 214 modulo 256. The array is rebuilt on every
			// call, so the shift is applied once, and decrypt must derive the IV the same way.
			for (int i = 0; i < iv.length; i++) {
				iv[i] = (byte) ((iv[i] + this.getBuildYear() * 10 + this.getBuildRevision()) % 256);
			}

			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			SecretKeySpec keySpec = new SecretKeySpec(encryptKey, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			// getBytes here and new String in decrypt both use the platform default charset, so
			// text round-trips only under the same default.
			byte[] encrypted = cipher.doFinal(source.getBytes());
			result = BaseEncoding.base64().encode(encrypted);
		} catch (NoSuchPaddingException | InvalidAlgorithmParameterException | NoSuchAlgorithmException | IllegalBlockSizeException | InvalidKeyException | BadPaddingException e) {
			Logger.error(e, "Trial encryption failure");
		}
		return result;
	}

	/**
	 * Decrypt a string using our keys.
	 *
	 * @param source The Base64 encrypted string.
	 * @return The decrypted string, or {@code null} if there was a decryption error.
	 */
	@SuppressFBWarnings(value = {"CIPHER_INTEGRITY", "HARD_CODE_KEY", "PADDING_ORACLE"}, justification = "Encryption is only used to store license keys, not user data")
	private String decrypt(String source) {
		String result = null;
		byte[] iv = new byte[]{35, -112, 100, 18, 0, -22, -29, 66, -34, -38, 0, -6, 9, -14, 0, 18,};
		try {
			for (int i = 0; i < iv.length; i++) {
				iv[i] = (byte) ((iv[i] + this.getBuildYear() * 10 + this.getBuildRevision()) % 256);
			}
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			SecretKeySpec keySpec = new SecretKeySpec(decryptKey, "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			// Invalid Base64 makes decode throw IllegalArgumentException, which is caught with the
			// cipher errors, so the result is null.
			byte[] decrypted = cipher.doFinal(BaseEncoding.base64().decode(source));
			result = new String(decrypted);
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | InvalidKeyException | BadPaddingException | InvalidAlgorithmParameterException | IllegalArgumentException e) {
			Logger.error(e, "Trial decryption failed");
		}
		return result;
	}

	public void clearStores() {
		// Both names are deleted, so a later isLicenseValid finds no record and returns false.
		deleteFromStores(this.getStorageKey());
		deleteFromStores(recordKey());
	}

	private void deleteFromStores(String key) {
		List<ReadWriteStore> stores = StoreFactory.createStores(edition);
		for (ReadWriteStore store : stores) {
			try {
				store.delete(key);
			} catch (IOException e) {
				Logger.warn(e, "Warning: store.delete failed on {0}", store.toString());
			}
		}
	}

	/**
	 * Switches the stored trial off (suspended) or on again; without a stored trial nothing changes.
	 */
	public void setSuspended(boolean suspended) {
		License license = getLicense();
		if (license instanceof DaysLeftLicense) {
			DaysLeftLicense daysLeftLicense = (DaysLeftLicense) license;
			daysLeftLicense.setSuspended(suspended);
			saveLicense(daysLeftLicense);
		}
	}

	public void updateTampered(boolean tampered) {
		// getLicense has already saved the license once; it is saved again after readOnly is set
		// to the given value.
		License license = getLicense();
		if (license instanceof DaysLeftLicense) {
			DaysLeftLicense daysLeftLicense = (DaysLeftLicense) license;
			daysLeftLicense.setReadOnly(tampered);
			saveLicense(daysLeftLicense);
		}
	}


}
