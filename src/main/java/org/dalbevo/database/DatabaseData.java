package org.dalbevo.database;

import java.util.ArrayList;
import java.util.List;

public final class DatabaseData {
	
	private List<DatabaseDataPair> financials = new ArrayList<>();
	
	public DatabaseData() {
	}
	
	public DatabaseData(final DatabaseData other) {
		copy(other);
	}
	
	/**
	 * Makes this series a copy of other, with a list of its own that shares the pairs.
	 */
	public void copy(final DatabaseData other) {
		financials = new ArrayList<>(other.financials);
	}
	
	/**
	 * The live list: removing from it changes this series.
	 */
	public List<DatabaseDataPair> getFinancials() {
		return financials;
	}
	
	public void setFinancials(final List<DatabaseDataPair> financials) {
		this.financials = financials;
	}
	
	public void add(final DatabaseDataPair pair) {
		financials.add(pair);
	}
	
	/**
	 * The pair with the latest date, wherever it stands in the list; null for an empty series.
	 */
	public DatabaseDataPair getNewestDataItem() {
		DatabaseDataPair newest = null;
		for(final DatabaseDataPair pair : financials) {
			if(newest == null || pair.getDate().after(newest.getDate())) {
				newest = pair;
			}
		}
		return newest;
	}
	
	public int getSize() {
		return financials.size();
	}
}
