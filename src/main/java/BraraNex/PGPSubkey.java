/*
 * Holds one PGP subkey: a key packet that may be secret or public, a public subkey packet, and a
 * list of further subkey packets, together with a status code. Packets are supplied through
 * setKeyPacket, setPublicKey and addSubkey, checked against the primary key by verifyBinding, and
 * emitted by collectPackets or as armored text. Version and creation time are read from the key
 * packet, while size, revocation and validity days are read from the public subkey packet, so both
 * must be set before those getters are used. copyWith, copyTo and clone fill a target with newly
 * created packet objects instead of sharing the subkey list.
 */
package BraraNex;

import java.util.Vector;

class PGPSubkey extends KeyBase implements Cloneable {
    private KeyPacket keyPacket;
    private PublicSubkeyPacket publicKey = new PublicSubkeyPacket();
    private Vector subkeys = new Vector();
    /**
     * Status starts at 1; verifyBinding sets 2 after a successful check and 4 for a revocation
     * key, and it returns at once when either value is already present.
     */
    private int keyStatus;
    private HashBuffer armoredPublic = new HashBuffer();
    private HashBuffer armoredSecret = new HashBuffer();
    
    public PGPSubkey()
    {
    	keyStatus = 1;
        publicKey.reset();
        keyPacket = null;
    }
    
    public void setKeyPacket(KeyPacket kp)
    {
        // A key type of 7 selects SecretKeyPacket, and any other type selects PublicKeyPacket. A
        // new packet of that class is then loaded from kp instead of storing kp itself.
        if (kp.getKeyType() == 7)
            keyPacket = new SecretKeyPacket();
        else
            keyPacket = new PublicKeyPacket();
        
        keyPacket.load(kp);
    }
    
    public KeyPacket getKeyPacket()
    {
        return keyPacket;
    }
    
    public void setPublicKey(PublicSubkeyPacket kp)
    {
        publicKey.setParts(kp.getFirstPart(), kp.getSecondPart());
    }
    
    public boolean isRevoked()
    {
        return publicKey.isRevoked();
    }
    
    public int getKeySize()
    {
        return publicKey.getKeySize();
    }
    
    public void addSubkey(PublicSubkeyPacket kp)
    {
        subkeys.add(kp);
    }
    
    public void collectPackets(Vector packets)
    {
    	// The subkey packet is left out of the output when KeyUtil reports it as a revocation key;
    	// the extra subkey packets are always appended in the order they were added.
    	if (!KeyUtil.isRevocationKey(publicKey))
    		packets.add(publicKey);
       
        for (int i=0; i<subkeys.size(); i++)
            packets.add(subkeys.get(i));
    }
    
    public String getArmoredPublicKey()
    {
    	// The armored buffer is reset and refilled on every call, so the returned string reflects
    	// the key packet as it is now. This needs a key packet, which stays null until
    	// setKeyPacket, copyWith or copyTo supplies one.
    	armoredPublic.reset();
    	HashBuffer b = new HashBuffer();
    	keyPacket.encodePublic(b);
    	PgpUtil.armor(b.getData(), b.getLength(), armoredPublic);
        return armoredPublic.asString();
    }
    
    public String getArmoredSecretKey()
    {
    	// Same steps as the public form but with encodePrivate, so it depends on the key packet
    	// being able to produce private material.
    	armoredSecret.reset();
    	HashBuffer b = new HashBuffer();
    	keyPacket.encodePrivate(b);
    	PgpUtil.armor(b.getData(), b.getLength(), armoredSecret);
        return armoredSecret.asString();
    }
    
    public int getVersion()
    {
        return keyPacket.getVersion();
    }
    
    public long getCreationTime()
    {
        return keyPacket.getCreationTime();
    }
    
    public int getValidDays()
    {
        return publicKey.getValidDays();
    }
    
    public boolean hasSubkeyBinding()
    {
        for (int i=0; i<subkeys.size(); i++)
        {
            // Returns true as soon as any added subkey packet reports type 40; an empty list gives
            // false.
            if ( ((PublicSubkeyPacket)subkeys.get(i)).getType() == 40)
            	return true;
        }
        
        return false;
    }
    
   
	/**
	 * Calculates whether the subkey has expired.
	 * 
	 * @return false if no expiration is set or the key has not expired yet;
	 *         true otherwise
	 */
	public boolean isExpired() {
		final long creationTime = getCreationTime();
		// The mask reads the int as unsigned, so a stored -1 becomes 4294967295 rather than a
		// negative count. A value of 0 skips the check and the key never expires. For example,
		// creation 1000 with 30 days expires once currentTimeSeconds exceeds 1000 + 30 * 1000 =
		// 31000.
		final long validDays = getValidDays() & 0xFFFFFFFFL;
		if (validDays > 0) {
			if (PgpUtil.currentTimeSeconds() > (creationTime + (validDays * 1000))) {
				return true;
			}
		}
		return false;
	}   
    
    
    public void copyWith(PGPSubkey subkey, String secPass)
    {
    	keyStatus = subkey.keyStatus;
        
        // Whatever the source packet's type, a SecretKeyPacket is created, filled from it, and
        // given secPass.
        if (subkey.keyPacket != null)
        {
            //This would have a secret key packet.
            keyPacket = new SecretKeyPacket();
            SecretKeyPacket secKey = (SecretKeyPacket)keyPacket;
            secKey.copyFrom(subkey.keyPacket);
            secKey.setPassphrase(secPass);
        }
        
        setPublicKey(subkey.publicKey);
        // Each extra subkey is rebuilt as a new PublicSubkeyPacket from its two parts, and the
        // results are appended after any subkeys this instance already holds.
        for (int i=0; i<subkey.subkeys.size(); i++)
        {
            PublicSubkeyPacket ppk = new PublicSubkeyPacket();
            PublicSubkeyPacket pk = (PublicSubkeyPacket)subkey.subkeys.get(i);
            ppk.setParts(pk.getFirstPart(), pk.getSecondPart());
            subkeys.add(ppk);
        }
    }
    
    public void verifyBinding(KeyPacket primaryKey)
    {
    	if (keyStatus == 2 || keyStatus == 4) {
    		return;
    	}
        
        if (KeyUtil.isRevocationKey(publicKey))
        {
        	keyStatus = 4;
        	return;
        }
        // The primary key's public encoding is built once and reused to decide which signature
        // packets were issued by this primary key; packets from other issuers are not verified.
        final HashBuffer pk = new HashBuffer();
        primaryKey.encodePublic(pk);
        if (pk.hasKeyId(publicKey.getIssuerKeyId(), 8)) {
	        if (!publicKey.verify(primaryKey, keyPacket)) {
	        	// A packet issued by the primary key that fails verification aborts with code 119,
	        	// and the status stays unchanged.
	        	throw new PgpException(119, "Subkey signature is not valid!");
	        }
        }
        
        for (int i = 0; i < subkeys.size(); i++)
        {
            final PublicSubkeyPacket sub = (PublicSubkeyPacket)subkeys.get(i);
            if (pk.hasKeyId(sub.getIssuerKeyId(), 8) &&
            	!sub.verify(primaryKey, keyPacket)) {
            	throw new PgpException(119, "Subkey signature is not valid!");
            }
        }
        
        // Reached only when every matching packet verified, so later calls return early.
        keyStatus = 2;
    }
    
    
    /**
     * Clones the current instance.
     */
    @Override
    public Object clone() throws CloneNotSupportedException  {
    	final PGPSubkey pgpSubKey = new PGPSubkey();
        // Passing false keeps a secret key packet secret in the clone.
        copyTo(pgpSubKey, false);
        return pgpSubKey;
    }
    
    
    /**
     * Copies everything to given PGPSubKey.
     * @param targetPGPSubKey Target PGPSubKey to copy to
     * @param asPublic copy a secret key packet as a public key packet
     */
    public void copyTo(final PGPSubkey targetPGPSubKey, boolean asPublic) {
    	// The status is copied first, so a target made from a verified subkey is not checked again
    	// by verifyBinding.
    	targetPGPSubKey.keyStatus = keyStatus;

    	if (keyPacket != null)
        {
            if (keyPacket.getKeyType() == 7) {
            	// Only a secret packet (type 7) is affected by asPublic: true turns it into a
            	// PublicKeyPacket through copyFrom, while false keeps it secret through load.
            	if (asPublic) {
            		targetPGPSubKey.keyPacket = new PublicKeyPacket();
            		targetPGPSubKey.keyPacket.copyFrom(keyPacket);	            		
            	}
            	else {
            		targetPGPSubKey.keyPacket = new SecretKeyPacket();
                    targetPGPSubKey.keyPacket.load(keyPacket);
            	}
            } 
            else {
            	targetPGPSubKey.keyPacket = new PublicKeyPacket();
            	targetPGPSubKey.keyPacket.load(keyPacket);
            }
        }   
    	
    	targetPGPSubKey.setPublicKey(publicKey);
        // Appends to the target's existing list, so copying twice into the same target duplicates
        // the subkeys.
        for (int i = 0; i < subkeys.size(); ++i)
        {
            final PublicSubkeyPacket ppk = new PublicSubkeyPacket();
            PublicSubkeyPacket pk = (PublicSubkeyPacket)subkeys.get(i);
            ppk.setParts(pk.getFirstPart(), pk.getSecondPart());
            targetPGPSubKey.subkeys.add(ppk);
        }     	
    }
    
    
    public void encodeSecret(String passphrase, HashBuffer output) {
    	// Encryption is delegated to the key packet, which must already be set.
    	keyPacket.encrypt(passphrase, output);
    }
}
