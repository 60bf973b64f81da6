package de.sollelia.littlesister.model;

/**
 * Pairs a uuid with an rssi; equality compares only the uuid.
 */
public class BleRecord {
	public String uuid;
	public int rssi;

	@Override
	public boolean equals(Object o) {
		return o != null && o instanceof BleRecord && this.uuid.equals(((BleRecord) o).uuid);
	}
}
