/*
 * Hands out one JCO repository per gateway host and server pair, built on first request from a
 * newly connected JCO client and reused afterwards under a use count. Calls to getRepository and
 * releaseRepository must be paired per pair; the last release disconnects the client and drops the
 * entry. Both methods synchronize on the shared instance.
 */
package com.evlavel.ra.sap.listener;

import com.evlavel.ra.sap.spi.SAPConnectionRequestInfo;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.TreeMap;

/**
 * Shares JCO repositories per gateway host and server, keeping a use count
 * for each shared repository.
 */
public class RepositoryManager implements java.io.Serializable {

	private TreeMap map = null;
	
	private static RepositoryManager manager = null;
		
	private RepositoryManager() {
		map = new TreeMap ();
	}
	
	public static RepositoryManager getInstance () {
		if (manager == null)
			manager = new RepositoryManager();
		return manager;
	}
	
	public synchronized IRepository getRepository (SAPConnectionRequestInfo cri,
			String gwhost, String gwserver) {
		IRepository repository = null;
		JCO.Client jcoClient = null;
		// For host "gw1" and server "sapgw00" the key is "gw1::sapgw00"; cri is read only when no
		// entry exists, so later callers share the first caller's connection.
		String key = gwhost + "::" + gwserver;
		RepositoryObject rObj = (RepositoryObject) map.get(key);
		if (rObj == null) {
			jcoClient = JCO.createClient (cri.getClient(), cri.getUserName(), 
					cri.getPassword(), cri.getLanguage(), cri.getServer(), 
					cri.getSystemNumber());
			jcoClient.connect();
			repository =
				new JCO.Repository ("Default Repository", jcoClient);
			rObj = new RepositoryObject(repository,jcoClient);
			map.put(key,rObj);
		} else {
			repository = rObj.getRepository();
			rObj.incrementUseCount();
		}
		return repository;
	}
	
	public synchronized void releaseRepository (String gwhost, String gwserver) {
		String key = gwhost + "::" + gwserver;
		RepositoryObject rObj = (RepositoryObject) map.get(key);
		if (rObj != null) {
			rObj.decrementUseCount();
			// At zero the client is disconnected and the entry removed, so a further release for
			// this key finds nothing and does nothing.
			if (rObj.getUseCount() == 0) {
				JCO.Client jcoClient = rObj.getClient();
				jcoClient.disconnect();
				map.remove(key);
			}
		}
	}
	
	private class RepositoryObject {
		
		private IRepository repository = null;
		
		private int useCount = 0;
		
		private JCO.Client jcoClient = null;
		
		private RepositoryObject (IRepository repository, JCO.Client jcoClient) {
			this.repository = repository;
			this.jcoClient = jcoClient;
			// Starts at 1 because the getRepository call that creates it counts as the first user.
			this.useCount = 1;
		}
		
		public void incrementUseCount () {
			useCount++;
		}
		
		public void decrementUseCount () {
			useCount--;
		}
		
		public int getUseCount () {
			return useCount;
		}
		
		public JCO.Client getClient () {
			return jcoClient;
		}
		
		public IRepository getRepository () {
			return repository;
		}
	}
}
