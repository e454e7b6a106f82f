package me.dorrera.androidApp.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;

import java.security.SecureRandom;

/**
 * provides a random cipher key kept in shared preferences, and random IVs
 */
public final class SharedPrefsKeyProvider implements KeyChain
{
	private final SharedPreferences prefs;
	private final SecureRandom random;
	
	protected byte[] key;
	protected boolean keyReady;
	
	@SuppressLint("TrulyRandom")
	public SharedPrefsKeyProvider(Context context)
	{
		prefs = context.getSharedPreferences("crypto", Context.MODE_PRIVATE);
		random = new SecureRandom();
	}
	
	@Override
	public final synchronized byte[] getCipherKey()
	{
		// The key is loaded once per instance. Synchronization keeps two threads from generating
		// two different keys.
		if (!keyReady)
		{
			String encoded = prefs.getString("cipher_key", null);
			
			if (encoded == null)
			{
				// On first use, 16 random bytes are stored Base64-encoded under "cipher_key".
				// commit() writes synchronously, before the key is returned.
				key = new byte[16];
				random.nextBytes(key);
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putString("cipher_key", Base64.encodeToString(key, Base64.DEFAULT));
				prefsEditor.commit();
			}
			else if (encoded != null)
				key = Base64.decode(encoded, Base64.DEFAULT);
		}
		
		keyReady = true;
		
		return key;
	}
	
	@Override
	public final byte[] getMacKey() throws KeyChainException
	{
		// The cache only encrypts, it never asks Crypto for a MAC stream, so no MAC key is kept.
		throw new KeyChainException("no mac key");
	}
	
	@Override
	public final byte[] getNewIV()
	{
		// Fresh random bytes on every call, never cached.
		byte[] result = new byte[12];
		random.nextBytes(result);
		return result;
	}
	
	@Override
	public final synchronized void destroyKeys()
	{
		// Forgets the loaded key; the stored one stays in the preferences.
		key = null;
		keyReady = false;
	}
}
