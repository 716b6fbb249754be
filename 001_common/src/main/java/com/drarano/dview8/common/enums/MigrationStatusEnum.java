package com.drarano.dview8.common.enums;

/**
 * Status of one table's data migration, stored in MigrationStatistics.status.
 */
public enum MigrationStatusEnum {

	/**
	 * The stored number is value, not the ordinal.
	 */
	NOT_START(0),

	RUN(1),

	SUCCESS(2),

	Failure(3);

	private int value;

	MigrationStatusEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
