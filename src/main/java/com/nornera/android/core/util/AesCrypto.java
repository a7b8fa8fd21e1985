/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the one key and IV
 * held in the static fields, and carries ciphertext as Base64 text. The string methods convert to
 * bytes, the byte methods run the cipher and the Base64 step, and the collection helpers apply
 * them item by item.
 */
package com.nornera.android.core.util;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto
{
	private static final byte[] iv = "AAAAAAAAAAAAAAAA".getBytes();

	private static final byte[] key = "REPLACE_WITH_KEY".getBytes();

	public static String encrypt( String value ) throws GeneralSecurityException
	{
		return encrypt( value.getBytes() );
	}

	public static String decrypt( String value ) throws GeneralSecurityException
	{
		return decrypt( value.getBytes() );
	}

	static String encrypt( byte[] value ) throws GeneralSecurityException
	{
		// Output is Base64 without line breaks, the same form that decrypt decodes back.
		return new String( Base64.encode( cipher( Cipher.ENCRYPT_MODE, value ), Base64.NO_WRAP ) ).trim();
	}

	static String decrypt( byte[] encrypted ) throws GeneralSecurityException
	{
		// trim strips leading and trailing whitespace from the decrypted text, so a plaintext that
		// began or ended with spaces comes back shorter.
		return new String( cipher( Cipher.DECRYPT_MODE, Base64.decode( encrypted, Base64.NO_WRAP ) ) ).trim();
	}

	private static byte[] cipher( int mode, byte[] data ) throws GeneralSecurityException
	{
		// A new Cipher is created on every call, so calls share no cipher state.
		Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
		cipher.init( mode, new SecretKeySpec( key, "AES" ), new IvParameterSpec( iv ) );
		return cipher.doFinal( data );
	}

	public static < T extends Collection< String > > void decryptAll( T encryptedData, T result ) throws GeneralSecurityException
	{
		// result is cleared first, so it ends holding only converted items; a failure partway
		// leaves it with the items converted before the exception.
		result.clear();
		for ( String data : encryptedData )
		{
			result.add( AesCrypto.decrypt( data ) );
		}
	}

	public static < T extends Collection< String > > void encryptAll( T plainData, T result ) throws GeneralSecurityException
	{
		result.clear();
		for ( String data : plainData )
		{
			result.add( AesCrypto.encrypt( data ) );
		}
	}


}
