/*
 * A dated value with a fixed date and currency and a replaceable value. The copy constructor takes
 * over the other pair's date, value and currency references, and the setter boxes its primitive
 * argument.
 */
package org.dalbevo.database;

import java.util.Currency;
import java.util.Date;

public final class DatabaseDataPair {
	
	private final Date date;
	private Double value;
	private final Currency currency;
	
	/**
	 * The value may be null until it is set.
	 */
	public DatabaseDataPair(final Date date, final Double value, final Currency currency) {
		this.date = date;
		this.value = value;
		this.currency = currency;
	}
	
	public DatabaseDataPair(final DatabaseDataPair other) {
		this(other.date, other.value, other.currency);
	}
	
	public Date getDate() {
		return date;
	}
	
	public Double getValueDouble() {
		return value;
	}
	
	public void setValueDouble(final double value) {
		this.value = value;
	}
	
	public Currency getCurrency() {
		return currency;
	}
}
