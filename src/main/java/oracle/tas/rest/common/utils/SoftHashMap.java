package oracle.tas.rest.common.utils;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Map whose values are held through soft references. An entry disappears when the collector clears
 * its value, when it outlives the timeout, or when the map is full. No access is synchronized.
 */
public class SoftHashMap<K,V> implements Map<K,V> 
{
	private final static Logger s_logger = Logger.getLogger(SoftHashMap.class.getName());
	private Map<K,SoftEntry<K,V>> m_hm = null;
	private ReferenceQueue<V> m_referenceQueue = new ReferenceQueue<V>();
	/**
	 * -1 means no size limit and no timeout. Only the three-argument constructor sets real values.
	 */
	private int m_maxEntries = -1;
	private long m_entryTimeOutInSec = -1;
	private String m_tableId = "SoftHashMap";
	private boolean m_isLimitReached = false;
	private long m_limitReachedCount = 0;
	private long m_hit=0;
	private long m_miss=0;
	private Date m_timeStamp = new Date();

	/**
	 * SoftHashMap constructor 
	 * @param maxEntries The maximum number of entries in this map. If this size is reached, expired entries are removed, and if the map is still full, all entries are removed.
	 * @param entryTimeOutInSec Max time in second for an entry in the table.
	 * @param tableId ID of the table used for logging.
	 */
	public SoftHashMap(int maxEntries, long entryTimeOutInSec, String tableId) {
		m_hm = new HashMap<K,SoftEntry<K,V>>(maxEntries);
		m_maxEntries = maxEntries;
		m_entryTimeOutInSec = entryTimeOutInSec;
		m_tableId = tableId;
	}
	
	public SoftHashMap(int initialCapacity, float loadFactor) {
		m_hm = new HashMap<K,SoftEntry<K,V>>(initialCapacity, loadFactor);
	}

	public SoftHashMap(int initialCapacity) {
		m_hm = new HashMap<K,SoftEntry<K,V>>(initialCapacity);
	}

	public SoftHashMap() {
		m_hm = new HashMap<K,SoftEntry<K,V>>();
	}

	public int size() 
	{
		// Drains collected entries first so they are not counted. Entries past their timeout are
		// still counted until a put on a full map or a get on that key.
		clearExpiredRefs();
		return m_hm.size();
	}

	public boolean isEmpty() {
		return m_hm.isEmpty();
	}

	public boolean containsKey(Object key) {
		// Checks raw keys, so it is true for entries whose value was collected or timed out. get
		// may still return null.
		return keySet().contains(key);
	}

	public boolean containsValue(Object value) {
		throw new UnsupportedOperationException("Unsupported operation.");
	}

	public V get(Object key) 
	{
		SoftEntry <K, V> softVal = m_hm.get(key);
		if (softVal != null)
		{
			V val = softVal.get();
			// Stale entries are removed lazily here, and the lookup counts as a miss.
			if (val == null || softVal.isExpiredByTimeStamp(m_entryTimeOutInSec))
			{
				m_hm.remove(key);
			}
			else
			{
				m_hit++;
				return val;
			}
		}
		m_miss++;
		return null;
	}

	private void clearExpiredRefs()
	{
		// Remove entries whose values were garbage collected
		SoftEntry <K, V> refV = (SoftEntry <K, V>) m_referenceQueue.poll();
		while (refV != null)
		{
			// only the collected entry itself, not a newer one put under the same key
			m_hm.remove(refV.getKey(), refV);
			refV = (SoftEntry <K, V>) m_referenceQueue.poll();
		}
	}

	private void clearExpiredByTimeStampRefs()
	{
		// Remove expired entries
		Iterator <SoftEntry <K, V>> it = m_hm.values().iterator();
		while (it.hasNext())
		{
			SoftEntry<K, V> refV = it.next();
			if (refV.isExpiredByTimeStamp(m_entryTimeOutInSec))
			{
				it.remove();
			}
		}
	}

	public V put(K key, V value) 
	{
		// Remove expired entries
		clearExpiredRefs();
		// When full, collected entries are dropped first, then timed-out ones, and only then is
		// everything cleared. With maxEntries 100 and 100 live entries, the map drops to 0 and
		// then holds just the new entry.
		if (m_maxEntries != -1 && m_hm.size() >= m_maxEntries)
		{
			// Remove expired by time stamp entries only if max size is reached
			if (s_logger.isLoggable(Level.FINE))
			{
				s_logger.fine("Table \"" + m_tableId + "\" is full, removing expired entries (Size=" + m_hm.size() + ").");
			}
			clearExpiredByTimeStampRefs();
			if (m_hm.size() >= m_maxEntries)
			{
				if (s_logger.isLoggable(Level.FINE))
				{
					s_logger.fine("Table \"" + m_tableId + "\" is full, consider increasing its size (Size=" + m_hm.size() + ").");
				}
				m_isLimitReached = true;
				m_limitReachedCount++ ;
				m_hm.clear();
			}			
		}
		// Create new entry
		SoftEntry<K, V> softVal = new SoftEntry<K, V>(key, value, m_referenceQueue);
		SoftEntry<K, V> oldSoftVal = m_hm.put(key,  softVal);
		if (oldSoftVal != null)
		{
			// The previous value may already be collected, in which case null is returned as if
			// there were none.
			return oldSoftVal.get();
		}
		return null;
	}

	/**
	 * Get if this map has reached its maximum number of entries. If yes, reset the flag.
	 * @return true if this map has reached its maximum number of entries since last call, else false
	 */
	public boolean getAndResetIsLimitReached()
	{
		boolean ret = m_isLimitReached;
		m_isLimitReached = false;
		return ret;
	}
	
	public String toString()
	{
		return m_tableId + ",timeStamp=" + m_timeStamp + ",maxEntries=" + m_maxEntries + ",size=" + m_hm.size() + ",hit=" + m_hit + ",miss=" + m_miss + ",entryTimeOutInSec=" + m_entryTimeOutInSec + ",isLimitReached=" + m_isLimitReached + ",limitReachedCount=" + m_limitReachedCount;
	}
	
	public V remove(Object key) 
	{
		SoftEntry<K, V> oldSoftVal = m_hm.remove(key);
		if (oldSoftVal != null)
		{
			return oldSoftVal.get();
		}
		return null;
	}

	public void putAll(Map <? extends K, ? extends V> t) 
	{
		for (Iterator iterator = t.entrySet().iterator(); iterator.hasNext();)
		{
			Map.Entry<K, V> me = (Map.Entry<K, V>) iterator.next();
			put(me.getKey(), me.getValue());
		}
	}

	public void clear() {
		m_hm.clear();
	}

	public Set<K> keySet() {
		return m_hm.keySet();
	}

	/**
	 * NOT SUPPORTED 	
	 */
	public Collection<V> values() {
		throw new UnsupportedOperationException("Unsupported operation.");
	}

	/**
	 * NOT SUPPORTED 	
	 */
	public Set <Map.Entry<K,V>> entrySet() {
		throw new UnsupportedOperationException("Unsupported operation.");
	}

	public boolean equals(Object o) {
		return m_hm.equals(o);
	}

	public int hashCode() {
		return m_hm.hashCode();
	}


	static class SoftEntry<K,V> extends SoftReference<V> 
	{
		K m_key;
		/**
		 * Set once at creation. A put replaces the entry and restarts its timeout, while get never
		 * refreshes it.
		 */
		long m_timeStamp = new Date().getTime();
		
		public SoftEntry(K key, V val, ReferenceQueue<V> rq) 
		{
			super(val, rq);
			this.m_key = key;
		}
		
		public boolean isExpiredByTimeStamp(long entryTimeOutInSec)
		{
			if (entryTimeOutInSec != -1)
			{
				long now = new Date().getTime();
				// If the clock has moved backwards, the entry is treated as not expired.
				if (now > m_timeStamp)
				{
					// Whole seconds, truncated. With a timeout of 60, an age of 60.9 s gives 60,
					// which is not greater than 60, so the entry expires only once it is 61 s old.
					long timeInSec = (now - m_timeStamp) / 1000 ;
					boolean expired = timeInSec > entryTimeOutInSec;
					if (expired && s_logger.isLoggable(Level.FINEST))
					{
						s_logger.finest("Entry expired " + m_key + ", time=" + timeInSec + ", timeOut=" + entryTimeOutInSec);
					}
					return expired;
				}
			}
			return false;
		}

		K getKey() 
		{
			return m_key;
		}		
	}
}
