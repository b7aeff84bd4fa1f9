/*
 * Decrypts base64 strings with an XOR chain built from the key. The key's eight bytes are spread
 * into an array, and each cipher byte is XORed with the previous cipher byte and the key byte at
 * its position. When the header's checksum flag is set, a two-byte checksum at the front of the
 * payload is checked against a 16-bit CRC of the decoded text. Short, wrongly headed or failing
 * input yields an empty string.
 */
package app.utils.connman;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.pmw.tinylog.Logger;

import app.utils.Predicates2;

/**
 * A helper class to handle the internal cipher for strings
 */
public class StringCipher {


	private static final byte VERSION_0 = 0;
	private static final byte VERSION_1 = 1;

	private static final byte FLAG_CHECKSUM = (1 << 1);
	private static final byte FLAG_EXTRA = (1 << 2);

    private static final short crcTable[] = { 0x0000, 0x1081, 0x2102, 0x3183,
    0x4204, 0x5285, 0x6306, 0x7387, (short) 0x8408, (short) 0x9489, (short) 0xa50a, (short) 0xb58b,
    (short) 0xc60c, (short) 0xd68d, (short) 0xe70e, (short) 0xf78f
    };

    private final long key;

    /**
     * Create an instance of the Connection Manager string ciphering class with the supplied cipher key
     *
     * @param key
     *      The cipher key
     */
    public StringCipher(final long key) {
        this.key = key;
    }

    /**
     * Processes each byte as two nibbles, low nibble first, each shifting the register right by
     * four and XORing in a table entry. invert selects the all-ones start value and a final
     * complement.
     */
    private static short crc16(final byte bytes[], final boolean invert) {
        short crc;

        if (invert) {
            crc = (short) 0xffff;
        } else {
            crc = 0x6363;
        }

        for ( int i = 0; i < bytes.length; i++) {
            byte curByte = bytes[i];

            // The 0x0fff mask clears the bits that the signed shift of the short register copies
            // in.
            crc = (short) (((crc >> 4) & 0x0fff) ^ crcTable[ (crc ^ curByte) & 0x0f]);
            crc = (short) (((crc >> 4) & 0x0fff) ^ crcTable[ (crc ^ (curByte >> 4)) & 0x0f]);

        }

        if (invert) {
            crc ^= 0xffffffff;
        }

        short ret_crc = (short) (crc & 0xffff);
        return ret_crc;
    }

    public String decrypt (final String str) {
        if (this.key == 0) {
            Logger.warn("No key set.");
            return "";
        }

        final byte ciphertext[] = Predicates2.base64Decode( str );

        byte encKey[] = new byte [8];

        // encKey[i] is byte i of the key, least significant first; for example, key 0x0102 gives
        // encKey[0]=0x02, encKey[1]=0x01 and zeros after that.
        for (int i = 0; i < 8; i++) {
            long tmpResult = this.key;
            for (int j = i; j > 0; --j) {
                tmpResult = (tmpResult >> 8);
            }

            encKey [i] = (byte)(tmpResult & 0xff);
        }

        // Check header and version
        if (ciphertext.length < 3) {
            // Fewer than three bytes cannot hold the two header bytes plus any data.
            return "";
        }
        if (ciphertext[0] != 3) {
            Logger.warn("Invalid version or not a cyphertext.");
            return "";
        }
        byte flags = ciphertext[1];

        byte cipherdata[] = Arrays.copyOfRange(ciphertext, 2, ciphertext.length);

        byte data[] = new byte [ cipherdata.length ];

        byte plaintextByte = 0;

        // Each output uses the previous ciphertext byte, not the previous output, so byte i
        // depends only on cipher bytes i and i-1 and key byte i mod 8.
        for (int i = 0; i < cipherdata.length; i++) {
            byte currentByte = cipherdata[i];
            data[i] = (byte)( currentByte ^ plaintextByte ^ encKey[i % 8] );
            plaintextByte = currentByte;
        }

        // The first decrypted byte is dropped, and the payload starts after it.
        byte payload[] = Arrays.copyOfRange( data, 1, data.length );

        String result = new String( payload, StandardCharsets.UTF_8 );

        boolean crcGood = true;
        if ( ( flags & FLAG_CHECKSUM ) != 0 ) {


            if (payload.length < 2) {
                return "";
            }

            short crc = 0;
            // The first two payload bytes form the stored checksum, high byte first, and are
            // removed before the text is rebuilt.
            crc = (short) ( ((payload[0] & 0xff) << 8) | (payload[1] & 0xff) );
            crc = (short) (crc & 0xffff);

            payload = Arrays.copyOfRange(payload, 2, payload.length);

            result = new String( payload, StandardCharsets.UTF_8 );

            crcGood = (crc == crc16(result.getBytes(StandardCharsets.UTF_8), true));

        }

        if (!crcGood) {
            Logger.warn("Integrity check failed.");
            return "";
        }

        return result;
    }

}
