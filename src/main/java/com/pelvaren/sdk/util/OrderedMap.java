/*
 * Map that keeps keys in insertion order: a list holds the keys and a HashMap holds the values.
 * Every mutator updates both, so each map key appears once in the list. Replacing a value keeps
 * the key's position, and index access and removeFirst follow that order.
 */
package com.pelvaren.sdk.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class OrderedMap {
	
	// the key list
	private List keys; 
	
	// map
	private HashMap map = null;
	
	public OrderedMap() {
		this( 5 );
	}
	
	public OrderedMap( int initialCapcity ) {
		super();
		keys = new ArrayList();
		map = new HashMap( initialCapcity, 0.85F );
	}
	
	public final void putAll( OrderedMap m ) {
        // Copies entries in m's insertion order, appending new keys after this map's own.
        for( Object key : m.keys ) {
            put( key, m.map.get( key ) );
        }
	}
	
	public final boolean putReplaced( Object key, Object value ) {
		// True only when the previous value was non-null, so replacing a null-valued entry also
		// returns false.
		return put( key, value ) != null;
	}
	
	public final Object removeFirst() {
		Object key = null;
		if( keys.size() > 0 ) {
            key = keys.get( 0 );
        }
		return ( key != null ? remove( key ) : null );
	}

	public final void clear() {
        keys.clear();
        map.clear();
	}
	
	@Override
	public final Object clone() {
		// Returns a copy of the HashMap alone, so key order is lost and the result is not an
		// OrderedMap.
		return map.clone();
	}
	
	public final Set entrySet() {
		// Iterates in HashMap order, not insertion order.
		return map.entrySet();
	}
	
	public final Object get( Object key ) {
		return map.get( key );
	}
	
	public final Object getByIndex( int index ) {
		if( index >= 0 && keys.size() > 0 && index < keys.size() ) {
            return map.get( keys.get( index ) );
        }
		return null;
	}
	
	public final Object put( Object key, Object value ) {
		Object result = null;
		if( !map.containsKey( key ) ) {
            keys.add( key );
            result = map.put( key, value );
        } 
		else {
            result = map.put( key, value );
        }
        return result;
	}
	
	public final Object remove( Object key ) {
		Object value = null;
		if( map.containsKey( key ) ) {
            // Removal from the list takes time linear in the number of keys.
            keys.remove( key );
            value = map.remove( key );
        }
		return value;
	}
	
	public final int size() {
		return this.map.size();
	}
}
