/*
 * Reads and clears two values held in an EncryptedStorage and keeps matching entries in a
 * PreferenceStore in step. getSecret returns its stored value reversed and sets a preference flag
 * to false when the value is missing or empty; getToken returns its value unchanged and removes
 * its preference entry in that case. Every preference update casts session to PublicPreferences.
 */
package app.permission.session;

import app.storage.EncryptedStorage;

import app.storage.api.PreferenceStore;

import app.storage.error.StorageException;

import app.storage.impl.PublicPreferences;

import app.ui.util.StringHelper;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class CredentialStore.
 */
public class CredentialStore {

	private static final String SEC = "AJkadajASkdd2311";

	private static final String T = "mblPhnss123asAS";

	private static final String P_SEC="ajajUJUJAd";

	private static final String P_T="aajsMAjsdmdn";

    /** The persistent property storage. */
    public PreferenceStore session;
    
    public EncryptedStorage store;
    
	public CredentialStore(EncryptedStorage secret, PreferenceStore session) {
		this.store = secret;
		this.session = session;
	}
	
	
	public void clearSecret() throws StorageException
	{
		// The whole map is read, edited and written back, so the write replaces the store's entire
		// contents.
		Map<String, Object> background = store.readAll();
		background.remove(SEC);
		store.writeMap(background);
		
		StringHelper.removeKey((PublicPreferences) session, P_SEC);
	}
	
	
	
	public String getSecret() throws StorageException
	{
		String p = (String) store.getValue(SEC);
		
		if (StringUtils.isEmpty(p))
		{
			StringHelper.putFlag((PublicPreferences) session, P_SEC, false);
		}
		
		
		if (p==null)
			return null;
		
		// stored in reverse order
		return (new StringBuilder(p)).reverse().toString();
		
	}
	
	
	
	public String getToken() throws StorageException
	{
		String t = (String) store.getValue(T);

		if (StringUtils.isEmpty(t))
		{
			StringHelper.removeKey((PublicPreferences) session, P_T);
		}

		
		return t;
	}
	
	
	
}
