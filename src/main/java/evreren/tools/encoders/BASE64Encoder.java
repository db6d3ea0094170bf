package evreren.tools.encoders;

import java.util.Base64;

/**
 * Base64 encoder in the MIME layout: lines of 76 characters, each ended by a line break.
 */
public class BASE64Encoder {

	/**
	 * @return the Base64 text of the bytes, in lines of 76 characters, with a final line break
	 */
	public String encodeBuffer(byte[] buffer) {
		String encoded = Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(buffer);
		return encoded.length() == 0 ? encoded : encoded + "\n";
	}
}
