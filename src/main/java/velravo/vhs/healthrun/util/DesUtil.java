/*
 * Encrypts a string with DES using the key held in KEY, then renders the ciphertext as uppercase
 * hex. A new cipher and key are built for every call.
 */
package velravo.vhs.healthrun.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加密（DES/ECB/PKCS5Padding，UTF-8），密文为大写十六进制串，可直接放进 URL 参数。
 * 
 * 健康评估服务器的密钥不在代码中，KEY 是这里持有的设置（8 字节），与服务器约定后在此修改。
 */
public class DesUtil {

	/** DES 密钥设置，8 个 ASCII 字符 */
	public static final String KEY = "VHealth1";

	private static final String ALGORITHM = "DES/ECB/PKCS5Padding";

	private Key key() throws Exception {
		// DES needs exactly 8 key bytes, so KEY must stay 8 ASCII characters.
		return new SecretKeySpec(KEY.getBytes("UTF-8"), "DES");
	}

	public String encrypt(String str) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, key());
		byte[] bytes = cipher.doFinal(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Each byte becomes two hex digits, high nibble first. Example: byte -1 gives 15 and
			// 15, so "ff".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		// forDigit returns lowercase letters, so the output is uppercased here.
		return sb.toString().toUpperCase();
	}

}
