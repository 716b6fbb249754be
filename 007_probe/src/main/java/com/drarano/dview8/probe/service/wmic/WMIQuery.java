/*
 * Holds an immutable description of a WMI query (namespace, timeout, class name, an enum array
 * naming the selected properties and an optional filter) and renders it as WQL text in query().
 * The static from overloads and builder(Class) take the class name from the enum's simple name and
 * the columns from its constants, unless these are given explicitly. The from overloads always use
 * ROOT\\CIMV2 and a timeout of -1, the same values as the builder defaults.
 */
package com.drarano.dview8.probe.service.wmic;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * Query object for Windows Management Instrumentation.
 */
@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder(toBuilder = true)
public class WMIQuery<T extends Enum<T>> {
	@NonNull
	@Builder.Default
	private final String namespace = "ROOT\\CIMV2";

	@Builder.Default
	private final int timeout = -1;

	@NonNull
	private final String wmiClassName;

	@NonNull
	private final T[] properties;

	private final String whereClause;

	public static <T extends Enum<T>> WMIQuery<T> from(Class<T> propertyClass) {
		return new WMIQuery<>("ROOT\\CIMV2", -1, propertyClass.getSimpleName(),
				propertyClass.getEnumConstants(), null);
	}

	@SafeVarargs
	public static <T extends Enum<T>> WMIQuery<T> from(Class<T> propertyClass, T... properties) {
		return new WMIQuery<>("ROOT\\CIMV2", -1, propertyClass.getSimpleName(), properties, null);
	}

	@SafeVarargs
	public static <T extends Enum<T>> WMIQuery<T> from(String className, T... properties) {
		return new WMIQuery<>("ROOT\\CIMV2", -1, className, properties, null);
	}

	public static <T extends Enum<T>> WMIQuery<T> from(String className, Class<T> propertyClass) {
		return new WMIQuery<>("ROOT\\CIMV2", -1, className, propertyClass.getEnumConstants(), null);
	}

	public static <T extends Enum<T>> WMIQueryBuilder<T> builder() {
		return new WMIQueryBuilder<>();
	}

	public static <T extends Enum<T>> WMIQueryBuilder<T> builder(Class<T> propertyClass) {
		return new WMIQueryBuilder<T>().wmiClassName(propertyClass.getSimpleName())
				.properties(propertyClass.getEnumConstants());
	}

	/**
	 * Joins the enum constant names with commas after SELECT, then adds FROM and the class, and
	 * adds WHERE only for a non-empty filter. The properties array must hold at least one element,
	 * because the first one is read without a check. Example: constants Name and Model with class
	 * Win32_ComputerSystem give SELECT Name,Model FROM Win32_ComputerSystem.
	 */
	public String query() {
		StringBuilder sb = new StringBuilder(50);
			sb.append("SELECT ");
			sb.append(this.properties[0].name());
			for (int i = 1; i < this.properties.length; i++) {
				sb.append(',').append(this.properties[i].name());
			}
			sb.append(" FROM ").append(this.wmiClassName);
			if (this.whereClause != null && !whereClause.isEmpty()) {
				sb.append(" WHERE ").append(this.whereClause);
			}
		// Doubles each backslash in the finished text, including any in the class name and filter,
		// so one backslash becomes two.
		String query = sb.toString().replaceAll("\\\\", "\\\\\\\\");
		return query;
	}
	
	public static class WMIQueryBuilder<T extends Enum<T>> {
		/**
		 * Replaces the generated setter so that a null array fails at once with a
		 * NullPointerException naming the field.
		 */
		public WMIQueryBuilder<T> properties(@NonNull T... properties) {
			if (properties == null) throw new NullPointerException("properties");
			this.properties = properties;
			return this;
		}
	}
}
