package com.drarano.dview8.common.model.system;

/**
 * Version types of a licence, as LicenseUtils maps them from the licence's service type.
 */
public enum LicenseTypeEnum {
	Trial("trial"),
	Standard_Trial("standard_trial"),
	Enterprise_Trial_("enterprise_trial"),
	ServiceProvider_Trial("serviceProvider_trial"),
	Standard("standard"),
	Enterprise("enterprise"),
	ServiceProvider("serviceProvider");

	/**
	 * Values differ from the constant names, e.g. Standard_Trial is "standard_trial", so compare
	 * strings with getValue, not name().
	 */
	private final String value;

	LicenseTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
