package BeldeNo;

/**
 * Block, key and MAC sizes of the supported cipher and MAC algorithms.
 */
public class CryptoAlgorithms 
{
    
    /**
	 * Returns the block size for the given algorithm.
	 * 
	 * @param name
	 *            algorithm name
	 * @return the block size, in bytes
	 * @throws EngineException
	 *             if the algorithm name is invalid
	 */
	public static int getBlockSize(String name) throws EngineException
	{
		// Returns 0 for the arcfour stream ciphers; the GCM names return AES's 16 and
		// chacha20-poly1305 returns 8.
		if ( name.equals("aes256-cbc") ||
			 name.equals("aes256-ctr") ||
			 name.equals("aes192-cbc") ||
			 name.equals("aes192-ctr") ||
			 name.equals("aes128-cbc") ||
			 name.equals("aes128-ctr") )
		{
			return 16;
		} 
		else if ( name.equals("3des-cbc") ||
				  name.equals("3des-ctr") )
		{
			return 8;
		}
		else if (name.equals("cast128-cbc"))
		{
			return 8;
		}
		else if (name.equals("blowfish-cbc"))
		{
			return 8;
		}
	    else if (name.equals("arcfour") || 
	             name.equals("arcfour128") ||
	             name.equals("arcfour256"))
		{
			return 0;
		}
		else if (name.equals("aes128-gcm@openssh.com") ||
				 name.equals("aes256-gcm@openssh.com"))
		{
			return 16;
		}
		else if (name.equals("chacha20-poly1305@openssh.com"))
		{
			return 8;
		}
        
		
        String msg = "Cipher algorithm \"" + name + "\" not supported.";
		throw new EngineException(1005, msg);
	}
	
	/**
	 * Returns the key size for the given algorithm.
	 * 
	 * @param name
	 *            algorithm name
	 * @return the key size, in bytes
	 * @throws EngineException
	 *             if the algorithm name is invalid
	 */
	public static int getKeySize(String name) throws EngineException
	{
		// chacha20-poly1305 returns 64 bytes and the arcfour names 16 or 32; an unknown name
		// throws error 1005.
		if ( name.equals("aes256-cbc") ||
			 name.equals("aes256-ctr") ||
			 name.equals("aes256-gcm@openssh.com") )
		{
			return 32;
		} 
		else if ( name.equals("aes192-cbc") ||
				  name.equals("aes192-ctr") )
		{
			return 24;
		}
		else if ( name.equals("aes128-cbc") ||
				  name.equals("aes128-ctr") ||
				  name.equals("aes128-gcm@openssh.com") )
		{
			return 16;
		}
		else if ( name.equals("3des-cbc") ||
				  name.equals("3des-ctr") )
		{
			return 24;
		}
		else if (name.equals("cast128-cbc"))
		{
			return 16;
		}
		else if (name.equals("blowfish-cbc"))
		{
			return 16;
		}
		else if (name.equals("arcfour") ||
				   name.equals("arcfour128"))
		{
			return 16;
		}
		else if (name.equals("arcfour256"))
		{
			return 32;
		}
		else if (name.equals("chacha20-poly1305@openssh.com"))
		{
			return 64;
		}
		
		String msg = "Cipher algorithm \"" + name + "\" not supported.";
		throw new EngineException(1005, msg);
	}
	
	/**
	 * Returns the MAC length for the given algorithm.
	 * 
	 * @param name
	 *            algorithm name
	 * @param isAEAD selects 16 instead of 20 bytes for hmac-sha1
	 * @return the length of the MAC, in bytes
	 * @throws EngineException
	 *             if the algorithm name is invalid
	 */
	public static int getMacLength(String name, boolean isAEAD) throws EngineException
	{
		// Names match by prefix, so every name starting with "hmac-sha1" takes this branch before
		// the later checks.
		if(name.startsWith("hmac-sha1"))
		{
		  if (isAEAD)
		    return 16;
		  else
        return 20;
		}
		if(name.startsWith("hmac-md5"))
		{
			return 16;
		}
		if(name.startsWith("hmac-sha2-256"))
		{
			return 32;
		}
		if(name.startsWith("hmac-sha2-512"))
		{
			return 64;
		}
		if(name.startsWith("hmac-ripemd160"))
		{
			return 20;
		}
		// Every umac variant gets a 16-byte MAC; names with no listed prefix throw error 1005.
		if(name.startsWith("umac-"))
		{
			return 16;
		}
		
		String msg = "HMAC algorithm \"" + name + "\" not supported.";
		throw new EngineException(1005, msg);
	}

}
