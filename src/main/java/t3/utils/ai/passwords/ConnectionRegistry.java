/*
 * Holds a single shared instance that re-encrypts stored secrets under the key of the active
 * EncryptionManager. encryptSettings and encryptFields pass each secret of a connection, and of
 * its SSH settings when present, through reencrypt and write the result back. reencrypt decrypts
 * with the active manager and encrypts again with it. The static transcode method instead moves a
 * value from one manager to another.
 */
package t3.utils.ai.passwords;

import java.security.SecureRandom;

import t3.veltavio.connection.SqlConnection;
import app.utils.connman.Connection4;
import t3.utils.crypto.EncryptionManager;
import app.utils.ssh.SshSettings;

public class ConnectionRegistry {

   /**
    * Created eagerly when the class loads, so getInstance never returns null and needs no locking.
    */
   private static ConnectionRegistry instance = new ConnectionRegistry();

   private ConnectionRegistry() {
   }

   public static ConnectionRegistry getInstance() {
      return instance;
   }


   public EncryptedString encrypt(char[] value) {
      return new EncryptedString(
            value,
            true
      );
   }


   /**
    * The connection password is passed straight to reencrypt, which reads its IV and ciphertext,
    * so it must not be null; the SSH secrets below are checked first.
    */
   public void encryptSettings(Connection4 connInfo) {
      connInfo.setPassword(this.reencrypt(connInfo.getPassword()));
      connInfo.setPassword(reencrypt(connInfo.getSSLClientCertPassword()), connInfo.isSavePassword());

      SshSettings sshSettings = connInfo.getSshCredentials();
      // SSH settings are optional, and a missing password or passphrase is left as null rather
      // than being encrypted.
      if (sshSettings != null) {
         EncryptedString password = sshSettings.getPassword();
         if (password != null) {
            sshSettings.setPassword(reencrypt(password));
         }
         EncryptedString passphrase = sshSettings.getPassphrase();
         if (passphrase != null) {
            sshSettings.setPassphrase(reencrypt(passphrase));
         }
      }
   }


   /**
    * Same steps as encryptSettings for the other connection type, without the client certificate
    * password.
    */
   public void encryptFields(SqlConnection connection) {
      connection.setPassword(
            this.reencrypt(connection.getPassword())
      );

      SshSettings sshSettings = connection.getSshCredentials();
      if(sshSettings!=null) {
         EncryptedString password = sshSettings.getPassword();
         if(password!=null) {
            sshSettings.setPassword(
               reencrypt(password)
            );
         }
         EncryptedString phrase = sshSettings.getPassphrase();
         if(phrase!=null) {
            sshSettings.setPassphrase(
               reencrypt(phrase)
            );
         }
      }
   }


   /**
    * re-encrypts with the active encryption manager and returns a new encrypted string
    */
   public EncryptedString reencrypt(EncryptedString encryptedString) {
      byte[] iv = encryptedString.getIv();
      // Decryption uses the stored IV as it is, even when it is null or empty, before a new IV is
      // made for the output.
      char[] value = EncryptionManager.getActive().decryptPassword(encryptedString.getEncrypted(), iv);

      // A new random 16-byte IV is made only when none is stored; an existing IV is kept and
      // reused for the new ciphertext.
      if(iv==null || iv.length==0) {
         iv = new byte[16];
         new SecureRandom().nextBytes(iv);
      }

      byte[] encrypted = EncryptionManager.getActive().encryptWithKey(value, iv);
      return new EncryptedString(encrypted, iv);
   }


   /**
    * re-encrypts from one key set to another (not necessarily to the same one)
    */
   public static EncryptedString transcode(EncryptedString source, EncryptionManager oldEm, EncryptionManager newEm) {
      // A null source gives null, so optional secrets can be passed through unchanged.
      if(source==null) return null;

      byte[] encryptedInput = source.getEncrypted();
      // An empty ciphertext is not decrypted; it becomes an empty value under the new manager.
      if(encryptedInput.length==0) return new EncryptedString("".toCharArray(), newEm, false);

      char[] decrypted = oldEm.decryptPassword(encryptedInput, source.getIv());
      return new EncryptedString(decrypted, newEm, true);
   }


   /**
    * Uses whichever manager is active when called, so values must already be encrypted under that
    * key, for example after reencrypt.
    */
   public char[] decrypt(EncryptedString value) {
      return EncryptionManager.getActive().decryptPassword(value.getEncrypted(), value.getIv());
   }

}
